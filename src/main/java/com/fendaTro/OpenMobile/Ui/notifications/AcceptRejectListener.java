/*
 * Forwards a dialog dismissal to the AlertCallback supplied by CoreCallbackHandler.showAlert: the
 * Accept button calls onAccept, and every other button type calls onDefault.
 */
package com.fendaTro.OpenMobile.Ui.notifications;

import app.common.callback.AlertCallback;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

class AcceptRejectListener implements DismissListener {
    final CoreCallbackHandler owner;
    final AlertCallback callback;

    AcceptRejectListener(CoreCallbackHandler owner, AlertCallback callback) {

        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onNotificationDismissed(NotificationButton notificationButton) {

        switch(notificationButton.getType()) {
        case Accept:
            callback.onAccept();
            break;
        default:
            callback.onDefault();
            break;
        }
    }
}
