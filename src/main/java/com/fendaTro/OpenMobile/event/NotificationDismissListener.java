package com.fendaTro.OpenMobile.event;

import android.os.Bundle;

import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

class NotificationDismissListener implements DismissListener {
    final NotifyAction action; // The action this belongs to.
    final ActionCallback callback; // Notified when the action has completed

    NotificationDismissListener(NotifyAction action, ActionCallback callback) {
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void onNotificationDismissed(NotificationButton button) {
        // A null button neither runs an action nor marks an abort, but completion is still
        // reported below.
        if(null != button) {
            if(button.getType() != NotificationButton.ButtonType.Uninitialized) {
                // Execute it, the ActionKind gives us the type.
                EventAction kickedAction = ActionFactory.createAction(action.store, action.toNotificationAction(
                        button.getAction()), new Bundle());

                // Run without a callback, so completion of this nested action is not reported.
                kickedAction.execute(null);
            } else {
                action.aborted = true;
            }
        }

        // Callback that we completed
        action.onCompleted(callback);
    }
}

// EO:NotificationDismissListener
