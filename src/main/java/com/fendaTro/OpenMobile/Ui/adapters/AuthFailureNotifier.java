/*
 * Shows a status-bar notification when a connection attempt fails authentication while the app is
 * in the background. A ConnectionManager status listener is registered through ConnectionUtil; on
 * each status change it checks whether ConnectionUtil reports the login-failed waiting state, then
 * decides from the status code and the CredentialPromptInfo extra whether to post. The
 * notification uses id 9, and tapping it sends a broadcast instead of opening an activity.
 * initialize and removeForegroundAuthFailureNotifier register the listener, while
 * setForegroundNotifierActive unregisters it and cancels the notification.
 */
package com.fendaTro.OpenMobile.Ui.adapters;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.core.connection.prompt.CredentialPromptInfo;
import app.device.Logger2;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationCategory;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;

import de.telekom.gca.R;

import java.util.List;

public class AuthFailureNotifier {
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static AuthFailureNotifier instance;

    /**
     * The same listener object is passed to both register and unregister, so unregistering removes
     * the instance that was registered.
     */
    private ConnectionStatusListener connectionListener = new ConnectionStatusListener();

    private class ConnectionStatusListener implements ConnectionManager.ConnectionStatusListener {

        @Override
        public void onConnectionStatusChanged(int connectionStatus, int errorCode, BaseNetwork networkFailed,
                int errorDomain, int reason, Object extra) {

            // Status changes are ignored unless ConnectionUtil.isWaitingInLoginFailedState()
            // returns true; errorCode, networkFailed, errorDomain and reason are not consulted.
            if(ConnectionUtil.isWaitingInLoginFailedState())
                handleConnectionFailure(connectionStatus, extra);
        }
    }

    /**
     * clear the notification if present when the app goes to foreground
     */
    private void clearNotification() {

        // getSystemService can return null, which is why the early return below is needed before
        // cancel is called.
        NotificationManager notificationManager = (NotificationManager) App.getContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        if(notificationManager == null)
            return;

        // clear the notification if already present
        notificationManager.cancel(9);
    }

    /**
     * Post auth failure notification
     */
    private void postAuthFailureNotification(Context context) {

        // Request code 9 with FLAG_UPDATE_CURRENT means a repeat post reuses the existing
        // broadcast PendingIntent and updates its extras instead of creating a second one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, 9, new Intent(
                "com.fendaTro.OpenMobile.ui.uiadapter.updatewrongcredentials"), PendingIntent.FLAG_UPDATE_CURRENT);

        // The id string becomes "AuthFailure-9", and the status-bar id set below is the same 9
        // that clearNotification cancels.
        NotificationBuilder notify = new NotificationBuilder(new NotificationId("AuthFailure-"
                + Integer.toString(9)), NotificationStyle.RichStatusBarNotification);
        notify.addMessage(new NotificationMessage(R.string.check_credentials_negative));
        notify.setTitle(new TextItem(R.string.entity_name));
        notify.setCancelable(true);
        notify.setStatusBarNotificationId(9);
        notify.setContentIntent(pIntent);
        notify.setNotificationCategory(NotificationCategory.GeneralNotification);
        // A null listener means no callback runs when this notification is dismissed.
        NotificationsManager.getInstance().postNotification(notify, null);

    }

    /**
     * Posts the auth failure notification unless the credentials were auto assigned or the failure does not need it.
     * 
     * @return false if the notification was posted
     */
    private boolean handleConnectionFailure(int connectionStatus, Object extra) {

        CredentialPromptInfo mCredentialPromptInfo = null;
        boolean isAutoAssigned = false, isSsoCreated = false;
        // Only a CredentialPromptInfo extra can set either flag; a null extra or any other type
        // leaves both false.
        if(extra != null && (extra instanceof CredentialPromptInfo)) {
            mCredentialPromptInfo = (CredentialPromptInfo) extra;

            // check whether error code 17100 is in the failover error list
            List<Integer> errorList = mCredentialPromptInfo.getFailoverErrorList();
            if(errorList != null && errorList.contains(17100))
                isSsoCreated = true;

            isAutoAssigned = mCredentialPromptInfo.isAutoAssignedCredentials();
        }

        // if credentials are auto assigned, there is no need to proceed further
        if(isAutoAssigned)
            return true;

        // Traced cases: auto-assigned credentials never post; a non-auto-assigned prompt whose
        // failover list contains 17100 posts whatever the status; in every other case the status
        // must be 111, so a null extra with status 111 posts and with any other status returns
        // true.
        if(!isSsoCreated && connectionStatus != 111)
            return true;

        Context theContext = App.getContext();
        postAuthFailureNotification(theContext);
        Logger2.i("OM.UI.LoginFailedUIAdapter", "Auth failure event handled by background notifier...");

        // The listener callback ignores this return value.
        return false;
    }

    private void registerListener() {

        ConnectionUtil.registerConnectionProgressListener(connectionListener);
    }

    private void unregisterListener() {

        ConnectionUtil.unregisterConnectionProgressListener(connectionListener);
    }

    /**
     * The listener is not registered until initialize or removeForegroundAuthFailureNotifier is
     * called on the returned instance.
     */
    public static AuthFailureNotifier getInstance() {

        if(instance == null)
            instance = new AuthFailureNotifier();
        return instance;
    }

    public void initialize() {

        registerListener();
    }

    /**
     * Registers the listener again, so background handling resumes after
     * setForegroundNotifierActive has turned it off.
     */
    public void removeForegroundAuthFailureNotifier() {

        registerListener();
    }

    /**
     * The listener is unregistered before the notification is cleared. If the order were reversed,
     * a status change arriving between the two calls could post the notification again.
     */
    public void setForegroundNotifierActive() {

        unregisterListener();
        clearNotification();
    }
}
