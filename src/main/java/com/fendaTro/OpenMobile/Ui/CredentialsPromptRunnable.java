/*
 * Runnable that logs the request and then shows an alert asking the user to enter credentials. The
 * alert's single OK button opens account settings through CredentialsOkListener, which is handed
 * this runnable to reach the activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.AlertDialog;

import app.device.Logger2;

import de.telekom.gca.R;

class CredentialsPromptRunnable implements Runnable {
    
    final NetworksActivity activity;
    
    CredentialsPromptRunnable(NetworksActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Logger2.ui(NetworksActivity.TAG, "prompt to enter credentials");
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.nl_enter_credentials))
                .setPositiveButton(R.string.Ok, new CredentialsOkListener(this))
                .create()
                .show();             
    }
}
