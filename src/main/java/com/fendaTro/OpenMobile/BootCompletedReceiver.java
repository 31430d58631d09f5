/*
 * Reacts to the boot-completed event by enqueuing the notification service as background work
 * through ServiceEnqueuer. The context given at construction builds the service intent and is
 * passed to the enqueue call.
 */
package com.fendaTro.OpenMobile;

import android.content.Context;
import android.content.Intent;

import app.core.subscriber.EventSubscriber;
import app.device.Logger2;

import com.sollevel.events.OMBootCompletedEvent;

public class BootCompletedReceiver extends EventSubscriber<OMBootCompletedEvent>{

    private static String TAG = "OM.BootCompletedReceiver" ;
    private Context context;

    public BootCompletedReceiver(Context context){
        this.context = context;
    }

    @Override
    public void onEvent(OMBootCompletedEvent event) {
        // start notification service on this event
        try {
            Intent notificationIntent = new Intent(context, NotificationService.class);
            ServiceEnqueuer.enqueueWork(context, 10340, notificationIntent);
            Logger2.i(TAG, "enqueued Notification service ");
        } catch(SecurityException e){
            // A SecurityException is logged rather than rethrown, so onEvent returns normally.
            Logger2.i(TAG,e.getMessage());
        }
    }


}
