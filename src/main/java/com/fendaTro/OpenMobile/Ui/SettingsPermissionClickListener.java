/*
 * Decides, on a dialog button press, whether to send the user to the app's system settings page or
 * to ask for the phone-state permission directly.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import com.fendaTro.OpenMobile.App;

import app.device.SdkUtil;

@SuppressWarnings("unused")
class SettingsPermissionClickListener implements DialogInterface.OnClickListener
{
    final SettingsPreferenceActivity activity;

    SettingsPermissionClickListener(SettingsPreferenceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Example: with a target SDK version of 23 the settings page always opens; with 26, a
        // ready client and no rationale to show, settings also open; otherwise the permission
        // request runs.
        if (SdkUtil.getTargetVersion(activity.getApplicationContext()) <= 23 || (App.clientReady && !activity.shouldShowPhoneStateRationale()))
        {
            activity.openAppSettings();
        }
        else
        {
            activity.requestPhoneStatePermission();
        }
    }
}
