/*
 * On a ProvisionEventType event, unregisters the start activity's listeners and closes it, unless
 * DataMigrationManager still reports that the terms must be shown.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.DataMigrationManager;

import app.event.EventListener;
import app.core.events.ProvisionEventType;

class StartTncEventSubscriber extends EventListener<ProvisionEventType> {
    final StartActivity activity;

    StartTncEventSubscriber(StartActivity activity, Class klass) {
        super(klass);
        this.activity = activity;
    }

    @Override
    public void onEvent(ProvisionEventType event) {
        DataMigrationManager dmm = DataMigrationManager.getInstance(activity.getApplicationContext());
        // While terms are still needed, the event is ignored and the activity stays open with its
        // listeners registered.
        if(!dmm.needToShowTnC()) {
            activity.unregisterListeners();
            activity.finish();
        }
    }
}
