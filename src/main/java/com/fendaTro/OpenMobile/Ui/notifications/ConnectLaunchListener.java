/*
 * Dismiss listener for the registered-status dialog. Pressing the Accept button asks the owning
 * CoreCallbackHandler to launch NetworksActivity; any other button type does nothing.
 */
package com.fendaTro.OpenMobile.Ui.notifications;

import app.device.Logger2;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

class ConnectLaunchListener implements DismissListener {
    final CoreCallbackHandler owner;

    ConnectLaunchListener(CoreCallbackHandler owner) {

        this.owner = owner;
    }

    @Override
    public void onNotificationDismissed(NotificationButton notificationButton) {

        switch(notificationButton.getType()) {
        case Accept:
            Logger2.i("CorecallbackHandler", "Launch Network Activity");
            owner.launchNetworksActivity();
            break;
        default:
            break;
        }
    }
}
