/*
 * Dismiss listener for the client-deactivated dialog posted by
 * CoreCallbackHandler.handleProvisionDeactivated. On any dismissal, whichever button was used, it
 * dispatches a new DismissedEvent through EventBus2 with the argument 4.
 */
package com.fendaTro.OpenMobile.Ui.notifications;

import app.common.event.DismissedEvent;
import app.core.events.EventBus2;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

class ForegroundDismissHandler implements DismissListener {
    final CoreCallbackHandler owner;

    ForegroundDismissHandler(CoreCallbackHandler owner) {

        this.owner = owner;
    }

    @Override
    public void onNotificationDismissed(NotificationButton notificationButton) {

        DismissedEvent dismissedEvent = new DismissedEvent();
        EventBus2.getInstance().dispatchEvent(dismissedEvent, 4);
    }
}
