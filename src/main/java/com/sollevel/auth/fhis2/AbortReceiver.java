package com.sollevel.auth.fhis2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.device.Logger2;

/**
 * Receives the abort broadcast of an FHIS2 login and ends the activity.
 */
class AbortReceiver extends BroadcastReceiver {

    final BaseAuthActivity activity;

    AbortReceiver(BaseAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger2.i(activity.getTag(), "Abort received");
        activity.onAbortReceived();
        activity.finishActivity();
    }
}
