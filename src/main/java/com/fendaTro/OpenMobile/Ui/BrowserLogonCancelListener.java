/*
 * Cancel button of the browser logon prompt on the networks screen. It only logs the cancellation
 * through Logger2.ui and takes no further action.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;

class BrowserLogonCancelListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;
    
    BrowserLogonCancelListener(NetworksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger2.ui(NetworksActivity.TAG, "user cancelled browser logon prompt, cancelling connection");
    }
}
