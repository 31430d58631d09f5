package com.sollevel.demeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.events.EventBus;

import com.sollevel.events.OMHeartBeatRecordEvent;

/**
 * Receiver that DemeterManager registers next to the heartbeat alarm; anything it receives asks
 * for the heartbeat record.
 */
public class HeartbeatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        EventBus.getInstance().broadcast(new OMHeartBeatRecordEvent());
    }
}
