/*
 * Handles the Cancel button of the session-limit dialog: it logs whether the extend or the
 * disconnect warning was cancelled, then finishes SessionLimitActivity. The button press itself
 * dismisses the dialog.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;

class SessionCancelListener implements DialogInterface.OnClickListener
{
    final SessionLimitActivity activity;

    SessionCancelListener(final SessionLimitActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface arg0, int arg1)
    {
        if (activity.sessionControl.warnSessionTimeout())
        {
            Logger2.ui("OM.SessionLimitActivity","user canceled Extend Session Limit warning ");
        }
        else
        {
            Logger2.ui("OM.SessionLimitActivity","user canceled Disconnect Session Limit warning ");
        }
        activity.finish();
    }
}
