/*
 * Closes an ActivationActivity when an event arrives: the constructor hands the event class to the
 * EventListener base, and onEvent logs and then finishes the held activity.
 */
package com.fendaTro.OpenMobile.Ui;

import app.device.Logger2;

import app.core.events.ProvisionEventType;
import app.event.EventListener;

/**
 * Finishes the given ActivationActivity when a ProvisionEventType is delivered.
 */
class ActivationFinishSubscriber extends EventListener<ProvisionEventType> {

    final ActivationActivity activity;

    ActivationFinishSubscriber(ActivationActivity activity, Class eventtype) {
        super(eventtype);
        this.activity = activity;
    }

    @Override
    public void onEvent(ProvisionEventType event) {

        Logger2.d("OM.ActivationActivity", "finish()");
        // The event itself is never read.
        activity.finish();
    }

}
