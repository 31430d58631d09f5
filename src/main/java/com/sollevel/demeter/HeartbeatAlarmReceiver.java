package com.sollevel.demeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.events.EventBus;

import com.sollevel.events.OMHeartBeatRecordEvent;
import com.sollevel.events.OMLocationRequestEvent;

/**
 * The heartbeat alarm of devices without JobScheduler: asks for a fresh location and for the
 * heartbeat record, as HeartbeatRecordService does on newer ones.
 */
public class HeartbeatAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        OMLocationRequestEvent locationRequestEvent = new OMLocationRequestEvent(0, 0, true);
        locationRequestEvent.setForceUpdate(true);
        EventBus.getInstance().broadcast(locationRequestEvent);
        EventBus.getInstance().broadcast(new OMHeartBeatRecordEvent());
    }
}
