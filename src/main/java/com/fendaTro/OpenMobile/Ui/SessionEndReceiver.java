/*
 * Closes SessionLimitActivity when the local "Session" broadcast arrives after a timeout
 * disconnect, first dismissing its dialog if one was created.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SessionEndReceiver extends BroadcastReceiver
{
    final SessionLimitActivity activity;

    SessionEndReceiver(final SessionLimitActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction().equals("com.fendaTro.OpenMobile.intent.Session"))
        {
            if (activity.dialog != null)
            {
                activity.dialog.dismiss();
            }
            activity.finish();
        }
    }
}
