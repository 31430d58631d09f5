package com.fendaTro.OpenMobile.Ui;

import app.device.Logger2;

import app.event.ActivationEvent;
import app.event.EventListener;

/**
 * Finishes the given ActivationActivity when an ActivationEvent is delivered.
 */
class ActivationFinishSubscriber extends EventListener<ActivationEvent> {

    final ActivationActivity activity;

    ActivationFinishSubscriber(ActivationActivity activity, Class eventtype) {
        // The event type is passed to EventListener unchanged.
        super(eventtype);
        this.activity = activity;
    }

    @Override
    public void onEvent(ActivationEvent event) {

        Logger2.d("OM.ActivationActivity", "finish()");
        activity.finish();
    }

}
