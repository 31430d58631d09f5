/*
 * Event action that posts a notification and passes the outcome to NotificationDismissListener.
 * That listener later runs the action mapped from the pressed button, or marks this action
 * aborted, and then fires the callback. The notification id's scope comes from the owning
 * ConfigOwner.
 */
package com.fendaTro.OpenMobile.event;

import app.device.Logger2;
import app.core.types.ActionKind;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationIdScope;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;

final class NotifyAction extends EventAction {
    final NotificationId notification;

    private static String logTag = "OMEventActionMgr.NotifyAction";

    NotifyAction(String actionName, ActionScope scope, ConfigOwner store, boolean isSync, String deafultNotificationId) {
        super(actionName, scope, store, isSync);

        // resolveScope reads store, which works only because the super constructor has already
        // assigned it.
        notification = new NotificationId(resolveScope(), deafultNotificationId);
    }

    /**
     * Button actions other than the four mapped here become DoNothing, which ActionFactory turns
     * into a NoOpAction.
     */
    final ActionKind toNotificationAction(NotificationButton.ButtonAction ba) {
        ActionKind kind = ActionKind.DoNothing;

        switch(ba) {
            case Connect: { kind = ActionKind.ConnectAction; } break;
            case Disconnect: { kind = ActionKind.DisconnectAction; } break;
            case Deactivate: { kind = ActionKind.DeactivateAction; } break;
            case Update: { kind = ActionKind.UpdateAction; } break;
            default: break;
        }

        return kind;
    }

    private NotificationIdScope resolveScope() {
        // Example: a Partner store gives scope Partner, and any owner other than Customer or
        // Partner keeps iPass.
        NotificationIdScope scope = NotificationIdScope.iPass;

        // Up the priority as needed.
        switch(store) {
            case Customer: scope = NotificationIdScope.Customer; break;
            case Partner:  scope = NotificationIdScope.Partner;  break;
            default: break;
        }

        return scope;
    }

    @Override
    public boolean execute(ActionCallback callback)
    {
        Boolean success = true;

        try {
            // Cleared before each post, so an earlier dismissal does not leave the flag set for
            // this run.
            aborted = false;
            success = NotificationsManager.getInstance().postNotification(notification,
                    new NotificationDismissListener(this, callback));
        } catch (Exception e) {
            Logger2.e(logTag, e.toString());
            e.printStackTrace();
            success = false;
        }

        return !success;
    }
}
// EO:NotifyAction
