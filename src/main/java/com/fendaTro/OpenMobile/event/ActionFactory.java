/*
 * Builds EventAction objects from an action kind and the Bundle that describes it. createAction
 * first reads the common fields (name, scope and the synchronous flag). It then either constructs
 * the action directly or delegates to a helper that reads kind-specific keys such as ssid or
 * NotificationId. Unlisted kinds yield null, which ActionStoreListener checks before storing.
 */
package com.fendaTro.OpenMobile.event;

import android.os.Bundle;

import app.device.StringUtils;
import app.core.types.ActionKind;

class ActionFactory {

    /**
     * The owner becomes the action's store and later decides NotifyAction's notification scope. An
     * empty Bundle, as NotificationDismissListener passes, gives a null name, scope ANY and isSync
     * false.
     */
    static EventAction createAction(ConfigOwner owner, ActionKind type, Bundle data) {
        EventAction newAction = null;

        boolean isSync = readSynchronous(data);
        String actionName = getActionName(data);
        ActionScope scope = readScope(data);

        switch(type) {
            case ConnectAction: {
                newAction = createConnectAction(actionName, scope, owner, data);
            } break;

            case DisconnectAction: { newAction = new DisconnectAction(actionName, scope, owner, isSync); } break;

            case UpdateAction: { newAction = new UpdateAction(actionName, scope, owner, isSync); } break;

            case DeactivateAction: { newAction = new DeactivateAction(actionName, scope, owner, isSync); } break;

            case NotifyAction: {
                newAction = createNotifyAction(actionName, scope, owner, data);
            } break;

            case DoNothing: {
                newAction = new NoOpAction(actionName, scope, owner, isSync);
            } break;

            default: {
                // Unsupported action type.
            } break;
        }
        return newAction;
    }
    private static EventAction createConnectAction(String actionName, ActionScope scope, ConfigOwner owner, Bundle data) {
        String ssid = data.getString("ssid");
        return new ConnectAction(actionName, scope, owner, readSynchronous(data), ssid);
    }
    private static String getActionName(Bundle data) {
        return data.getString("name");
    }
    private static EventAction createNotifyAction(String actionName, ActionScope scope, ConfigOwner owner, Bundle data) {
        String id = data.getString("NotificationId");

        // Without a notification id there is nothing to show, so do nothing
        if(StringUtils.isNullOrEmpty(id)) {
            // This fallback is built with isSync true, whatever IsSynchronous holds.
            return new NoOpAction(actionName, scope, owner, true);
        }

        return new NotifyAction(actionName, scope, owner, readSynchronous(data), id);
    }
    private static ActionScope readScope(Bundle data) {
        ActionScope retScope;

        String scopeName = data.getString("scope");

        if (scopeName != null) {
            // valueOf needs the exact enum constant name and throws IllegalArgumentException for
            // any other string, which createAction does not catch.
            retScope = ActionScope.valueOf(scopeName);
        } else {
            retScope = ActionScope.ANY;
        }

        return retScope;
    }

    private static boolean readSynchronous(Bundle data) {
        // Bundle.getBoolean returns false when the key is absent, so actions are asynchronous
        // unless the data says otherwise.
        return data.getBoolean("IsSynchronous");
    }
}
