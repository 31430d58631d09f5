package com.fendaTro.OpenMobile.Ui;

import app.device.Logger2;

import sdk.core.events.ActivationFinishedEvent;
import app.event.EventListener;

/**
 * Finishes the given ActivationActivity when an ActivationFinishedEvent is delivered.
 */
class ActivationFinishSubscriber extends EventListener<ActivationFinishedEvent> {

    final ActivationActivity activity;

    ActivationFinishSubscriber(ActivationActivity activity, Class eventtype) {
        // The event type is passed to EventListener unchanged.
        super(eventtype);
        this.activity = activity;
    }

    @Override
    public void onEvent(ActivationFinishedEvent event) {

        Logger2.d("OM.ActivationActivity", "finish()");
        activity.finish();
    }

}
