/*
 * Cancel button listener for a networks-screen dialog. It only logs that the user cancelled.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;

class NetworksCancelListener2 implements DialogInterface.OnClickListener {
    final NetworksActivity activity;
    
    NetworksCancelListener2(NetworksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger2.ui(NetworksActivity.TAG, "user cancelled");
    }
}
