/*
 * OK button listener for a networks-screen dialog. It logs the choice and opens account settings
 * through the activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;

class NetworksOkListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;
    
    NetworksOkListener(NetworksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger2.ui(NetworksActivity.TAG, "user OK'ed");
        activity.openAccountSettings();
    }
}
