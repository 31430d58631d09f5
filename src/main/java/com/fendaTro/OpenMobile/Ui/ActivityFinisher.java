/*
 * Event listener bound to one activity: when a dismissal event of the registered class is
 * delivered, it finishes that activity.
 */
package com.fendaTro.OpenMobile.Ui;

import app.common.event.DismissedEvent;
import app.event.EventListener;

/**
 * Finishes the activity when an activity finish event arrives.
 */
class ActivityFinisher extends EventListener<DismissedEvent>
{
    final BaseActivity activity;

    ActivityFinisher(BaseActivity activity, Class<DismissedEvent> eventClazz) {
        super(eventClazz);
        this.activity = activity;
    }

    @Override
    public void onEvent(DismissedEvent event) {
        activity.finish();
    }
}
