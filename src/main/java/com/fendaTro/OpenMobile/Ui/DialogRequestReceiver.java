/*
 * Broadcast receiver tied to one activity: on the show-dialog request action it fetches the
 * pending dialog from the notifications manager and shows it through that activity's support
 * fragment manager.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;

import sdk.core.util.Logger;

/**
 * Shows the pending dialog when a show-dialog request is received.
 */
class DialogRequestReceiver extends BroadcastReceiver
{
    final BaseActivity activity;

    DialogRequestReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.i(Logger.getTag(this), "Received intent: " + action);
        // Other actions are only logged, and with no pending dialog the request is ignored.
        if (action.equals("com.fendaTro.OpenMobile.Action.RequestShowDialog")) {
            BaseActivity.PendingDialog pendingDialog = NotificationsManager.getInstance().getPendingDialog();
            if (pendingDialog != null) {
                pendingDialog.showDialog(activity, activity.getSupportFragmentManager());
            }
        }
    }
}
