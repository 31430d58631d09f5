package com.fendaTro.OpenMobile.Ui.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import app.device.Logger2;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;

/*
 * Clicking the Settings option will take the user to the system's WiFi settings
 */
class WifiSettingsClickListener implements DialogInterface.OnClickListener {

    final NetworksFragment fragment;

    WifiSettingsClickListener(NetworksFragment parent) {
        fragment = parent;
    }

    @Override
    public void onClick ( DialogInterface dialog, int whichButton ) {

        // Unregistered and flagged before leaving, so the fragment knows it must register again.
        ConnectionUtil.unregisterWifiStateListener(fragment.wifiStateHandler);

        fragment.airplaneReceiverRegistered = false;

        // Take the user to the WIFI Settings... this is not guaranteed to be present on all devices
        Intent intent = new Intent( Settings.ACTION_WIFI_SETTINGS );
        // Required because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Some devices have no Wi-Fi settings screen; starting it there would throw.
        if (intent.resolveActivity( fragment.getContext().getPackageManager() ) != null) {
            fragment.getActivity().getApplicationContext().startActivity( intent );
        } else {
            // No activity handles the WiFi settings on this device
            Logger2.i( NetworksFragment.TAG, "Couldn't get activity to show ACTION_WIFI_SETTINGS" );
        }
    }
}
