/*
 * Implements the CoreCallback hooks by turning core events into UI actions. Most handlers check
 * ActivityVisibility.isAppInForeground: in the foreground they launch an activity, broadcast an
 * OMAcaUiStateEvent or show a dialog notification, and in the background they post a status-bar
 * notification through postActivityNotification. Partner alerts are keyed by partner title, with a
 * "_BG" variant for the background copy, so dismissAlert removes both. The dismiss listeners in
 * this package receive this handler as their owner, and ConnectLaunchListener calls back into
 * launchNetworksActivity.
 */
package com.fendaTro.OpenMobile.Ui.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.common.callback.AlertCallback;
import app.common.callback.CoreCallback;
import app.wifi.manager.WifiNetwork;
import app.core.events.EventBus;
import app.common.lifecycle.ActivityVisibility;
import app.device.Logger2;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.AcaDeactivatedActivity;
import com.fendaTro.OpenMobile.Ui.AcaEmailVerificationStartActivity;
import com.fendaTro.OpenMobile.Ui.AcaEmailVerifiedActivity;
import com.fendaTro.OpenMobile.Ui.AcaSucceededActivity;
import com.fendaTro.OpenMobile.Ui.AccountActivity;
import com.fendaTro.OpenMobile.Ui.NetworksActivity;
import com.fendaTro.OpenMobile.Ui.NotificationReceiver;
import com.fendaTro.OpenMobile.Ui.notification.DismissListener;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.Ui.notification.NotificationCategory;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationIdScope;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.Ui.view.AcaUserSuspendedActivitiy;
import com.fendaTro.OpenMobile.event.EventActionsManager;
import com.fendaTro.OpenMobile.hotspot.HotspotUtils;
import com.sollevel.aca.AcaMigrationManager;
import com.sollevel.aca.OMAcaUiStateEvent;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.List;

public class CoreCallbackHandler implements CoreCallback {

    /**
     * Used to build intents, read string resources and start activities. handleNotifications casts
     * it to App, so for that call it must be the App instance.
     */
    private Context context;

    public CoreCallbackHandler(Context context) {

        this.context = context;
    }

    private NotificationId buildNotificationKey(String partnerTitle, boolean isBackground) {

        // for background partners add "_BG" to the end.
        String key = isBackground ? partnerTitle + "_BG" : partnerTitle;
        // Example: partner title "PartnerA" gives key "PartnerA" for the foreground dialog and
        // "PartnerA_BG" for the background copy, both in the Partner scope.
        return new NotificationId(NotificationIdScope.Partner, key);
    }

    private void showRegisteredMessage() {

        try {
            // A non-cancelable dialog with a single OK button; pressing it triggers
            // ConnectLaunchListener, which opens NetworksActivity.
            NotificationBuilder notify = new NotificationBuilder(new NotificationId("Handle Registered"),
                    NotificationStyle.Dialog);
            notify.addMessage(new NotificationMessage(R.string.aca_account_status_active));
            notify.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, android.R.string.ok));
            notify.setCancelable(false);
            NotificationsManager.getInstance().postNotification(notify, new ConnectLaunchListener(this));
        }
        catch(Exception e) {
            // Any failure while building or posting is logged and swallowed, so the caller
            // continues.
            Logger2.e("CorecallbackHandler", "Error showing registered message");
        }
    }

    private void broadcastUiState(AcaMigrationManager.AcaUiState state) {

        OMAcaUiStateEvent theEvent = new OMAcaUiStateEvent(state);
        // Foreground handlers use this event instead of a notification so that visible screens can
        // react.
        EventBus.getInstance().broadcast(theEvent);
    }

    /**
     * Every notification posted here uses status-bar id 5, and its NotificationId is the class
     * name plus "5", e.g. "com.fendaTro.OpenMobile.Ui.AccountActivity5".
     */
    private void postActivityNotification(Class<?> theClass, String theTitle, String theMessage,
            ArrayList<String> domainName, NotificationCategory category) {

        Intent intent;
        PendingIntent pendingIntent;

        intent = new Intent(context, theClass);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target to the top. The extras
        // mark the launch as coming from a notification and ask for the splash screen to be
        // skipped.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OM", 0).
                putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true)
                .putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true);
        // domainList is added only when a list is given; every caller in this class passes null.
        if(domainName != null) {
            intent.putStringArrayListExtra("domainList", domainName);
        }
        // PendingIntents with the same request code and the same target class match, so
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending launch instead of adding a
        // second one.
        pendingIntent = PendingIntent.getActivity(context, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder notify = new NotificationBuilder(new NotificationId(theClass.getName()
                + Integer.toString(5)), NotificationStyle.RichStatusBarNotification);
        notify.addMessage(new NotificationMessage(theMessage));
        notify.setTitle(new TextItem(theTitle));
        notify.setCancelable(true);
        notify.setStatusBarNotificationId(5);
        notify.setContentIntent(pendingIntent);
        notify.setNotificationCategory(category);
        NotificationsManager.getInstance().postNotification(notify, null);
    }

    /**
     * Package-private so that ConnectLaunchListener can call it. NEW_TASK together with CLEAR_TASK
     * removes the existing task, which leaves NetworksActivity as its only activity.
     */
    final void launchNetworksActivity() {

        Logger2.i("CorecallbackHandler", "launch networks activity");
        Intent intent = new Intent(context, NetworksActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);

    }

    private void showSuspendedNotification() {

        // String.format is called with no arguments, so the resource text passes through
        // unchanged.
        String notificationMsgSuspended = (String) String
                .format(context.getString(R.string.aca_suspended_description));
        // The title resource is filled with entity_name, and tapping the notification opens
        // AcaUserSuspendedActivitiy.
        postActivityNotification(AcaUserSuspendedActivitiy.class,
                context.getString(R.string.aca_suspended_title, context.getString(R.string.entity_name)),
                notificationMsgSuspended, null, NotificationCategory.CriticalFunctionNotification);
    }

    private void showResumeNotification() {

        String notificationMsgResume = context.getString(R.string.aca_resume_description,
                context.getString(R.string.entity_name));
        // Tapping this notification opens NetworksActivity; the title and the message are each
        // filled with entity_name.
        postActivityNotification(NetworksActivity.class,
                context.getString(R.string.aca_resume_title, context.getString(R.string.entity_name)),
                notificationMsgResume, null, NotificationCategory.CriticalFunctionNotification);
    }

    @Override
    public void deleteHotspotDb(Context context) {

        // Deletes all offline hotspot databases through HotspotUtils.
        HotspotUtils.deleteAllOfflineDatabases();
    }

    @Override
    public void dismissAlert(String partner) {

        // Dismiss the partner being run in the background.
        NotificationId key = buildNotificationKey(partner, true);
        NotificationsManager.getInstance().dismissNotification(key);

        // Dismiss the partner being run in the foreground.
        key = buildNotificationKey(partner, false);
        NotificationsManager.getInstance().dismissNotification(key);
    }

    /**
     * Shared by handleUserSuspendedInActivated and launchAcaDeactivatedActivity, so both launch
     * AcaDeactivatedActivity in a cleared task.
     */
    public Intent getAcaDeactivateIntent() {

        Intent intent = new Intent(context, AcaDeactivatedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return intent;
    }

    @Override
    public List<String> getDependentPartnerFiles(String partnerName, List<String> partnerFileNames) {

        // Delegates to the static NotificationsManager method and returns its list unchanged.
        return (NotificationsManager.getDependentPartnerFiles(partnerName, partnerFileNames));
    }

    @Override
    public String getNotificationsVersion() {

        return (NotificationsManager.getInstance().getVersion());
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Class getWifiSessionLimitHandler() {

        // Returns the NotificationReceiver class itself, not an instance, as the handler for the
        // wifi session limit.
        return NotificationReceiver.class;
    }

    @Override
    public void handleAcaSucceeded() {

        // Foreground: broadcast the SUCCEEDED UI state. Background: post a notification that opens
        // AcaSucceededActivity, with the aca_success_title text filled with entity_name as its
        // message.
        if(ActivityVisibility.isAppInForeground()) {
            broadcastUiState(AcaMigrationManager.AcaUiState.SUCCEEDED);
        }
        else {
            String notificationMsg = String.format(context.getString(R.string.aca_success_title),
                    context.getResources().getString(R.string.entity_name));
            postActivityNotification(AcaSucceededActivity.class,

            context.getString(R.string.aca_auth_process_updated_title, context.getString(R.string.entity_name)),
                    notificationMsg, null, NotificationCategory.CriticalFunctionNotification);
        }
    }

    @Override
    public void handleDeactivated() {

    }

    @Override
    public void handleDeviceRegistrationStatusChange(int status, boolean isBackGroundPush) {

        // Acts only on background pushes: status 3 takes the suspended path, status 1 takes the
        // registered/resume path, and any other status is ignored.
        if(isBackGroundPush) {
            if(status == 3) {
                // In the foreground the suspended screen is launched at once in a cleared task; in
                // the background only a notification is posted.
                if(ActivityVisibility.isAppInForeground()) {
                    Logger2.i("CorecallbackHandler", "Launch AcaUserSuspendedActivity");
                    Intent launchIntent = new Intent(context, AcaUserSuspendedActivitiy.class);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(launchIntent);
                }
                else {
                    showSuspendedNotification();
                }
            }
            else {
                if(status == 1) {
                    // In the foreground the registered dialog is shown; in the background the
                    // resume notification that opens NetworksActivity is posted.
                    if(ActivityVisibility.isAppInForeground()) {
                        showRegisteredMessage();
                    }
                    else {
                        showResumeNotification();
                    }
                }
            }
        }
    }

    @Override
    public void handleNotifications() {

        // Throws a ClassCastException if the constructor was given a context that is not the App
        // instance.
        App app = (App) context;
        app.closeAuthCheckNotification();
        app.closeAccountsNotification();
    }

    @Override
    public boolean handlePreConnectEvent(WifiNetwork network) {

        EventActionsManager eventActionsManager = EventActionsManager.getInstance();
        // The returned value is whatever EventActionsManager.handlePreconnectEvent decides for
        // this network.
        return (eventActionsManager.handlePreconnectEvent(network));
    }

    @Override
    public void handleProvisionDeactivated() {

        NotificationBuilder notify = new NotificationBuilder(new NotificationId("Client_Deactivated"),
                NotificationStyle.Dialog);
        notify.addMessage(new NotificationMessage(R.string.client_deactivated));
        notify.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Ok));
        // When the dialog is dismissed with any button, ForegroundDismissHandler dispatches a
        // DismissedEvent.
        NotificationsManager.getInstance().postNotification(notify, new ForegroundDismissHandler(this));
    }

    @Override
    public void handleRoamServerUser() {

        // Foreground: AccountActivity is opened with aca_roam_user_migration set to true, using
        // NEW_TASK without clearing the task. Background: the notification opens AccountActivity
        // through postActivityNotification, which does not add that extra.
        if(ActivityVisibility.isAppInForeground()) {
            Intent acctIntent = new Intent(context, AccountActivity.class);
            acctIntent.putExtra("aca_roam_user_migration", true);
            acctIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(acctIntent);
        }
        else {
            String entityName = context.getString(R.string.entity_name);
            // The description is filled with app_name first and then entity_name, in that order.
            String notificationMsg = String.format(context.getString(R.string.aca_auth_process_updated_description),
                    context.getString(R.string.app_name), entityName);
            postActivityNotification(AccountActivity.class,

            context.getString(R.string.aca_auth_process_updated_title, entityName), notificationMsg, null,
                    NotificationCategory.CriticalFunctionNotification

            );
        }
    }

    @Override
    public void handleUpdate() {

        // Reinitializes NotificationsManager first and then EventActionsManager.
        NotificationsManager.getInstance().reinit();
        EventActionsManager.getInstance().reinit();
    }

    @Override
    public Intent handleUserSuspendedInActivated() {

        // Returns the deactivate intent only in the foreground. In the background it posts a
        // notification and returns null, so callers must handle a null result.
        Intent intent = null;
        if(ActivityVisibility.isAppInForeground()) {
            intent = getAcaDeactivateIntent();
        }
        else {
            showAcaDeactivateNotification();
        }
        return (intent);
    }

    @Override
    public void handleUserSuspendedInDeactivated() {

        // Same foreground/background split as handleAcaSucceeded, but it broadcasts the
        // DEACTIVATED state or posts the deactivate notification.
        if(ActivityVisibility.isAppInForeground()) {
            broadcastUiState(AcaMigrationManager.AcaUiState.DEACTIVATED);
        }
        else {
            showAcaDeactivateNotification();
        }
    }

    @Override
    public void launchAcaDeactivatedActivity() {

        Logger2.i("CorecallbackHandler", "launchAcaDeactivatedActivity");
        Intent acaDeactivateIntent = getAcaDeactivateIntent();
        context.startActivity(acaDeactivateIntent);
    }

    @Override
    public void launchAcaEmailVerifiedActivity(ArrayList<String> domainName) {

        Logger2.i("CorecallbackHandler", "launchAcaEmailVerifiedActivity");
        if(domainName != null) {
            Logger2.i("CorecallbackHandler", "domainList = ", domainName.toString());
        }
        // Built through makeAcaEmaVerifiedScreenIntent so the direct launch and any caller of that
        // method get the same flags and domain list.
        Intent intent = makeAcaEmaVerifiedScreenIntent(domainName);
        context.startActivity(intent);

    }

    @Override
    public void launchAcaSucceededActivity() {

        Logger2.i("CorecallbackHandler", "launchAcaSucceededActivity");
        Intent acaSucceededIntent = new Intent(context, AcaSucceededActivity.class);
        acaSucceededIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(acaSucceededIntent);
    }

    @Override
    public void launchEmailVerificationStartActivity(ArrayList<String> domainName) {

        Logger2.i("CorecallbackHandler", "launchEmailVerificationStartActivity");
        if(domainName != null)
            Logger2.i("CorecallbackHandler", "domainList = ", domainName.toString());
        Intent launchIntent = new Intent(context, AcaEmailVerificationStartActivity.class);
        // domainName is stored even when it is null.
        launchIntent.putStringArrayListExtra("domainList", domainName);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(launchIntent);
    }

    @Override
    public Intent makeAcaEmaVerifiedScreenIntent(ArrayList<String> domainName) {

        Intent launchIntent = new Intent(context, AcaEmailVerifiedActivity.class);
        launchIntent.putStringArrayListExtra("domainList", domainName);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return launchIntent;
    }

    @Override
    public Intent makeAcaEmailRequiredIntent(ArrayList<String> domainName) {

        Intent launchIntent = null;

        // Unlike handleUserSuspendedInActivated, this never returns null: in the background it
        // returns an empty Intent with no target component.
        if(ActivityVisibility.isAppInForeground()) {
            launchIntent = new Intent(context, AcaEmailVerificationStartActivity.class);
            launchIntent.putStringArrayListExtra("domainList", domainName);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else {
            launchIntent = new Intent();
        }

        return launchIntent;
    }

    public void showAcaDeactivateNotification() {

        // Despite its name, key holds the message text: aca_deactivate_title filled with
        // entity_name.
        String key = String.format(context.getString(R.string.aca_deactivate_title), context.getResources().getString(
                R.string.entity_name));
        postActivityNotification(AcaDeactivatedActivity.class,

        context.getString(R.string.aca_auth_process_updated_title, context.getString(R.string.entity_name)), key, null,
                NotificationCategory.CriticalFunctionNotification

        );
    }

    @Override
    public boolean showAlert(String partnerTitle, AlertCallback callback) {

        // build the dialog notification for the partner being run in the foreground.
        DismissListener listener = new AcceptRejectListener(this, callback);
        NotificationId key = buildNotificationKey(partnerTitle, false);
        // The foreground dialog is looked up by key alone, and the AcceptRejectListener routes the
        // user's choice to callback.
        boolean notificationDelivered = NotificationsManager.getInstance().postNotification(key, listener);

        // The background "_BG" copy is posted only when the foreground post succeeded and the app
        // is not visible. It has no listener, so only the dialog reports the choice.
        if(notificationDelivered && !ActivityVisibility.isAppInForeground()) {

            // build a status bar like notification for the partner
            // when the app is backgrounded.
            key = buildNotificationKey(partnerTitle, true);
            NotificationsManager.getInstance().postNotification(key, null);
        }

        // The result reflects only the foreground post; the outcome of the background post is not
        // checked.
        return (notificationDelivered);
    }

}
