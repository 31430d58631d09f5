/*
 * On an AppLaunchEvent, records that the terms screen no longer needs showing and then has the
 * start activity route onward.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.DataMigrationManager;

import app.core.events.AppLaunchEvent;
import app.event.EventListener;

class StartTncAcceptSubscriber extends EventListener<AppLaunchEvent> {
    final StartActivity activity;

    StartTncAcceptSubscriber(StartActivity activity,Class klass) {
        // klass is passed unchanged to the EventListener constructor.
        super(klass);
        this.activity = activity;
    }

    @Override
    public void onEvent(AppLaunchEvent event) {
        DataMigrationManager.getInstance(activity.getApplicationContext()).setToShowTnc(false);
        activity.routeAfterLaunch();
    }
}
