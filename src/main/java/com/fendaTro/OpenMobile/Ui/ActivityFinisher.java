package com.fendaTro.OpenMobile.Ui;

import sdk.core.events.ActivityFinishEvent;
import app.event.EventListener;

/**
 * Finishes the activity when an activity finish event arrives.
 */
class ActivityFinisher extends EventListener<ActivityFinishEvent>
{
    final BaseActivity activity;

    ActivityFinisher(BaseActivity activity, Class<ActivityFinishEvent> eventClazz) {
        super(eventClazz);
        this.activity = activity;
    }

    @Override
    public void onEvent(ActivityFinishEvent event) {
        // Every event of this class finishes the activity, whatever the event carries.
        activity.finish();
    }
}
