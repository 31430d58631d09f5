/*
 * Click handler for the cancel button of NetworksActivity's connection prompt. It only logs the
 * cancellation under the activity's tag and leaves closing to the dialog itself.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import sdk.core.util.Logger;

class NetworksCancelListener implements DialogInterface.OnClickListener 
{
    final NetworksActivity activity;
    
    NetworksCancelListener(NetworksActivity activity) 
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        Logger.ui(NetworksActivity.TAG, "user cancelled connection prompt");
    }
}
