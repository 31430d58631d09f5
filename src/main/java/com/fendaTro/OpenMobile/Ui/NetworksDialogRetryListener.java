/*
 * On a dialog button click, shows the networks activity's snackbar again if one exists; otherwise
 * the click does nothing.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class NetworksDialogRetryListener implements DialogInterface.OnClickListener{
    final NetworksActivity activity;

    NetworksDialogRetryListener(NetworksActivity na){
        activity=na;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(activity.snackbar!=null) {
            activity.snackbar.show();
        }
    }
}
