/*
 * OK button of the invalid-key dialog. It logs the choice and prompts again for a Wi-Fi key,
 * passing only the SSID of the network given at construction.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;
import app.autoconnect.WifiNetwork;

class InvalidKeyOkListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;
    final WifiNetwork key;
    
    InvalidKeyOkListener(NetworksActivity activity, WifiNetwork key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger2.ui(NetworksActivity.TAG, "user OK'ed invalid key dialog");
        NetworksActivity.promptWifiKey(activity, key.getSsid());
    }
}
