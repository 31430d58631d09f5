package com.fendaTro.OpenMobile;

import app.core.events.AppLaunchEvent;
import app.core.events.EventBus2;
import app.event.EventListener;

import com.cytaren.iSEEL.IseelConfig;

/**
 * On a first launch, runs the data migration and loads the iSEEL configuration once the
 * first-launch steps are done, as App.onCreate does at once on later launches.
 */
class FirstLaunchListener extends EventListener<AppLaunchEvent> {

    final App app;

    FirstLaunchListener(App app, Class<AppLaunchEvent> c) {
        super(c);
        this.app = app;
    }

    @Override
    public void onEvent(AppLaunchEvent event) {
        EventBus2.getInstance().detachListener(this);
        app.setBackgroundEnabled(true);
        IseelConfig.setConfig(App.getContext());
    }
}
