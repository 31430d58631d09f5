/*
 * Handles the session limit dialog button: when the session control reports a timeout warning it
 * cancels the alert and restarts control with NotificationReceiver, otherwise it only logs the
 * disconnect, and in both cases it closes the activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;

class SessionLimitClickListener implements DialogInterface.OnClickListener {
    final SessionLimitActivity activity;

    SessionLimitClickListener(SessionLimitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The same button means extend when warnSessionTimeout is true and disconnect otherwise.
        if (activity.sessionControl.warnSessionTimeout()) {
            activity.sessionControl.cancelAlert();
            activity.sessionControl.startControl(NotificationReceiver.class, true);
            Logger2.ui("OM.SessionLimitActivity", "user accepted Extend Session Limit Warning ");
        }
        else
            Logger2.ui("OM.SessionLimitActivity", "user accepted Disconnect Session Limit warning ");

        activity.finish();
    }
}
