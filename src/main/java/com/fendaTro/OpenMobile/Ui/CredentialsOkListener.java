/*
 * OK button of the credentials prompt. It reaches the networks activity through the owning
 * CredentialsPromptRunnable and opens account settings.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class CredentialsOkListener implements DialogInterface.OnClickListener {

    final CredentialsPromptRunnable owner;
    
    CredentialsOkListener(CredentialsPromptRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.activity.openAccountSettings();
    }
}
