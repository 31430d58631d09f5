/*
 * Cancels the dialog whose button was clicked, which runs its cancel handling and then dismisses
 * it.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener{

    final BaseNetworksPrefActivity owner;

    DialogCancelListener(BaseNetworksPrefActivity bnpa){
        owner=bnpa;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
