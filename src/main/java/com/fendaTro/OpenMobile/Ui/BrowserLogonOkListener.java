/*
 * OK button of the browser logon prompt. It logs the choice and asks the networks activity to
 * start browser login for the URL given at construction.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;

class BrowserLogonOkListener implements DialogInterface.OnClickListener {
    final NetworksActivity activity;
    final String url;
    
    BrowserLogonOkListener(NetworksActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Logger2.ui(NetworksActivity.TAG, "user OK'ed browser logon prompt");       
        activity.launchBrowserLogin(url, null); 
    }
}
