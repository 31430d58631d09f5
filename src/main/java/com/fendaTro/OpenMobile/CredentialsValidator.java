/*
 * Checks the account's credentials by posting them as JSON to the credentials check URL from the
 * directory, then reports the outcome to the user and to other components. initialize must run
 * before the other methods: it sets the static context and the handler that most paths use,
 * subscribes the alarm, verify-account and ACA-state listeners, and registers for connection
 * progress. Alarm events, verify-account events and connection-state changes lead to validate.
 * AuthCheckRequest turns the HTTP reply into a message for AuthCheckHandler, which updates the
 * profile's check state, retry count and saved credentials, shows a dialog or status-bar
 * notification, and broadcasts OMAuthCheckedEvent. If the directory reports the check disabled,
 * the alarm, verify and connection listeners remove themselves.
 */
package com.fendaTro.OpenMobile;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import app.core.accumulator.Accumulator;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.core.events.EventRegistrar;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;
import app.common.lifecycle.ActivityVisibility;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.device.AppConstants;
import app.device.Logger2;
import app.core.services.NaiHelper;
import app.core.subscriber.EventSubscriber;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager;
import app.autoconnect.WifiNetwork;
import app.event.AccountChangedEvent;

import com.fendaTro.OpenMobile.Ui.AccountActivity;
import com.fendaTro.OpenMobile.Ui.NotificationReceiver;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;
import com.fendaTro.OpenMobile.Ui.notification.NotificationCategory;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.sollevel.aca.OMAcaStateChangeEvent;
import com.sollevel.events.OMAlarmReceivedEvent;
import com.sollevel.events.OMAuthCheckedEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMVerifyAccountEvent;

import de.telekom.gca.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the user credentials against the credentials check service
 */
public class CredentialsValidator implements EventRegistrar.Listener {

    /**
     * Set only by initialize and read by the inner listeners through CredentialsValidator.context;
     * it is null until initialize runs.
     */
    private static Context context;
    /**
     * The pending broadcast built by scheduleAlarm, kept so that cancelAlarm can cancel the same
     * alarm; it is never cleared, and it is null until the first alarm is scheduled.
     */
    private static PendingIntent alarmIntent;
    private VerifyAccountListener verifyListener;
    private AlarmListener alarmListener;
    private ConnectionStatusListener connectionListener;
    /**
     * Created on the first getInstance call.
     */
    private static CredentialsValidator instance;
    private EventRegistrar eventRegistry;
    /**
     * Receives the result messages built in AuthCheckRequest's callback, so initialize must create
     * it before any validate call sends a request.
     */
    private AuthCheckHandler handler;
    private App app;
    /**
     * Wall-clock milliseconds when validate last sent a request; initialize restores it from the
     * profile, and isAllowCredCheckIntervalElapsed reads it.
     */
    private long lastVerifiedTime;
    /**
     * Starts at zero, so the first isRecheckDue call returns true; only the connection listener
     * and setCredCheckedTime update it.
     */
    private long credCheckedTime;
    Accumulator holder = null;

    /**
     * Returns the JSON object as a string; if a put throws, the error is logged and the fields
     * added so far are still returned. A null argument puts no key, because org.json's put with a
     * null value removes the mapping.
     */
    private String buildCredentialsJson(String targetClass, String targetPlatform, String prodName, String prodVersion, String userName, String password) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("username", userName);
            jsonData.put("password", password);
            jsonData.put("targetclass", targetClass);
            jsonData.put("targetplatform", targetPlatform);
            jsonData.put("prodname", prodName);
            jsonData.put("prodversion", prodVersion);
        } catch (JSONException e) {
            Logger2.e("OM.CredentialsValidator", e.getMessage());
        }
        return jsonData.toString();
    }

    /**
     * result must be non-null. AUTHENTICATED gives a positive dialog with OK only. Any other value
     * gives a negative dialog. A late check shows OK only, while a first check also offers Cancel,
     * which saves the unverified credentials through SaveCredentialsDismissListener.
     */
    private void showCheckResult(String result, int responseCode, boolean latecheck) {
        if (result.equals("AUTHENTICATED")) {
            showDialog("", String.format(context.getString(R.string.check_credentials_positive), context.getString(R.string.entity_name)));
        } else if (latecheck) {
            showConfirmDialog("", context.getString(R.string.check_credentials_late_negative), false);
        } else {
            showConfirmDialog("", context.getString(R.string.check_credentials_negative), true);
        }
    }

    /**
     * Posts a one-button OK dialog, and its dismissal does nothing.
     */
    private void showDialog(String title, String message) {
        NotificationBuilder builder = new NotificationBuilder(new NotificationId("ID"), NotificationStyle.Dialog);
        builder.addMessage(new NotificationMessage(message));
        builder.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Ok));
        NotificationsManager.getInstance().postNotification(builder, new NoOpDismissListener(this));
    }

    /**
     * When needConfirm is true, a Reject (Cancel) button is added. The dismiss listener saves the
     * unverified credentials only when that button closes the dialog.
     */
    private void showConfirmDialog(String title, String message, boolean needConfirm) {
        NotificationBuilder builder = new NotificationBuilder(new NotificationId("ID"), NotificationStyle.Dialog);
        builder.addMessage(new NotificationMessage(message));
        builder.addButton(new NotificationButton(NotificationButton.ButtonType.Accept, R.string.Ok));
        if (needConfirm) {
            builder.addButton(new NotificationButton(NotificationButton.ButtonType.Reject, R.string.Cancel));
        }
        NotificationsManager.getInstance().postNotification(builder, new SaveCredentialsDismissListener(this));
    }

    /**
     * Cancels only the alarm whose intent scheduleAlarm stored; before the first schedule it only
     * looks up the alarm service.
     */
    private void cancelAlarm() {
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmIntent != null) {
            Logger2.d("OM.CredentialsValidator", "cancel an alarm");
            mgr.cancel(alarmIntent);
        }
    }

    /**
     * Picks the notification text from the HTTP code and result. For example, 200 with
     * AUTHENTICATED gives the positive text in the general category, 200 with any other status
     * gives the negative text, and any other code (such as 500) gives the unresolved text. Both of
     * the latter use the critical category.
     */
    private void showCheckNotification(String result, int responseCode, boolean latecheck) {
        String message;
        NotificationCategory notificationCategory = NotificationCategory.CriticalFunctionNotification;

        if (responseCode == 200) {
            if (result.equals("AUTHENTICATED")) {
                message = String.format(context.getString(R.string.check_credentials_positive), context.getString(R.string.entity_name));
                notificationCategory = NotificationCategory.GeneralNotification;
            } else {
                message = context.getString(R.string.check_credentials_negative);
            }
        } else {
            message = context.getString(R.string.check_credentials_unresolved);
        }

        // Tapping the notification opens AccountActivity with the raw result, the latecheck flag
        // and the response code as extras.
        Intent intent = new Intent(context, AccountActivity.class);
        intent.putExtra("message", result);
        intent.putExtra("latecheck", latecheck);
        intent.putExtra("responseCode", responseCode);
        // Request code 6 with FLAG_UPDATE_CURRENT reuses one pending intent, so a newer check
        // result replaces the extras of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 6, intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("OM",
                0).putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true).putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH",true), PendingIntent.FLAG_UPDATE_CURRENT);
        String title = String.format(context.getString(R.string.ipass_credentials_checked), context.getResources().getString(R.string.entity_name));
        // The notification ID and the status-bar ID 6 are fixed, so each new result replaces the
        // previous notification instead of adding another.
        NotificationBuilder builder = new NotificationBuilder(new NotificationId("AuthCheckAlertAlert" + Integer.toString(6)),
                NotificationStyle.RichStatusBarNotification);
        builder.addMessage(new NotificationMessage(message));
        builder.setTitle(new TextItem(title));
        builder.setCancelable(true);
        builder.setStatusBarNotificationId(6); //int id
        builder.setContentIntent(pendingIntent);
        builder.setNotificationCategory(notificationCategory);

        NotificationsManager.getInstance().postNotification(builder, null);
    }

    /**
     * Returns true only when more than 1,800,000 ms (30 minutes) have passed since
     * credCheckedTime. For example, with credCheckedTime at 0 it is true, and at exactly 30
     * minutes it is false.
     */
    private boolean isRecheckDue() {
        long timeDiff = System.currentTimeMillis() - credCheckedTime;

        if (timeDiff > 1800000) {
            return true;
        }
        return false;
    }

    /**
     * Unsubscribes before subscribing so that the repeat calls from initialize and
     * onProvisionCallback do not add the listener twice.
     */
    private void subscribeAlarmEvents() {
        EventBus.getInstance().unsubscribe(alarmListener);
        EventBus.getInstance().subscribe(OMAlarmReceivedEvent.class, alarmListener);
    }

    /**
     * Removes any earlier registration first, for the same reason as the event subscriptions.
     */
    private void registerProgressListener() {
        unregisterProgressListener();
        ConnectionUtil.registerConnectionProgressListener(connectionListener);
    }

    private void subscribeVerifyEvents() {
        EventBus.getInstance().unsubscribe(verifyListener);
        EventBus.getInstance().subscribe(OMVerifyAccountEvent.class, verifyListener);
    }

    /**
     * Sets a one-shot wake-up alarm seven days (INTERVAL_DAY * 7) of elapsed time from now, which
     * fires a broadcast to NotificationReceiver. The same action and request code 0 match the
     * earlier pending intent, so the cancel first drops any pending alarm and only one stays set.
     * Each call pushes the next alarm out to seven days from now.
     */
    private void scheduleAlarm() {
        Logger2.d("OM.CredentialsValidator", "scheduling an alarm");
        Intent intent = new Intent(context, NotificationReceiver.class);
        intent.setAction("com.fendaTro.OpenMobile.Util.validating");
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        mgr.cancel(alarmIntent);
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_DAY * 7, alarmIntent);
    }

    /**
     * Reacts to alarm events. If the check is disabled it drops all three subscriptions and stops.
     * Otherwise it validates when mobile data or Wi-Fi is connected, and when neither is connected
     * it only marks the credentials as unchecked.
     */
    private class AlarmListener extends EventSubscriber<OMAlarmReceivedEvent> {

        @Override
        public void onEvent(OMAlarmReceivedEvent event) {
            if (!DirectoryManager.getInstance(CredentialsValidator.context).isCheckCredEnabled()) {
                unregisterProgressListener();
                EventBus.getInstance().unsubscribe(alarmListener);
                EventBus.getInstance().unsubscribe(verifyListener);
                return;
            }
            Logger2.d("OM.CredentialsValidator", "received alarm received event");
            if (ConnectionUtil.isMobileConnected() || ConnectionUtil.isWiFiConnected()) {
                validate();
            } else {
                ActiveProfileManager.getInstance(CredentialsValidator.context).setCredentialsCheckState(false);
            }
        }
    }

    /**
     * Wraps HttpRequestSender with itself as the callback and turns each reply into a handler
     * message. what is 1 for 200 with AUTHENTICATED, 2 for 200 with any other status (including an
     * empty one), and 3 for any other code.
     */
    private class AuthCheckRequest implements HttpCallback {
        HttpRequestSender httpClient = null;

        /**
         * The uri given here only names the sender; validate passes the actual check URL later to
         * sendRequest.
         */
        AuthCheckRequest(String uri) {
            httpClient = new HttpRequestSender(this, uri);
        }

        /**
         * Reads the "status" field of the response body. For example, {"status":"AUTHENTICATED"}
         * gives AUTHENTICATED. Null data, invalid JSON or a missing key give an empty string,
         * which the caller treats as not authenticated.
         */
        private String parseStatus(String data) {
            String status = "";
            if (data != null) {
                try {
                    JSONObject jObject = new JSONObject(data);
                    status = jObject.getString("status");
                } catch (JSONException e) {
                    Logger2.e("OM.CredentialsValidator", e.getMessage());
                }
            } else {
                Logger2.e("ServiceHandler", "Couldn't get any data from the url");
            }
            return status;
        }

        HttpRequestSender getHttpClient() {
            return httpClient;
        }

        void sendRequest(String uri, int action, String data) {
            httpClient.sendHttpRequest(uri, action, data);
        }

        void setHeader(final String key, final String value) {
            httpClient.setHeader(key, value);
        }

        @Override
        public void httpInterfaceCallback(HttpResponse2 response) {

            int statusCode;
            Message msg;
            String result = "";
            AuthCheckResult ar;

            statusCode = httpClient.getStatusCode();
            Logger2.i("OM.CredentialsValidator", "Status code :", statusCode);
            if (statusCode == 200) {
                Logger2.i("OM.CredentialsValidator", "Successfully sent credentials for auth check and result is ", httpClient.getResponseData());
                result = parseStatus(httpClient.getResponseData());
                if (result.equals("AUTHENTICATED")) {
                    ar = new AuthCheckResult(statusCode, result);
                    msg = Message.obtain(handler, 1, ar);
                } else {
                    ar = new AuthCheckResult(statusCode, result);
                    msg = Message.obtain(handler, 2, ar);
                }
            } else {
                // On failure the result stays empty, and the handler replaces it with a
                // client-error text.
                Logger2.e("OM.CredentialsValidator", "Failed to send credentials, ", httpClient.getStatusCode());
                ar = new AuthCheckResult(statusCode, result);
                msg = Message.obtain(handler, 3, ar);
            }
            handler.sendMessage(msg);
        }
    }

    /**
     * Watches connection progress for two states. It drops all subscriptions when the check is
     * disabled, the same way the other listeners do.
     */
    private class ConnectionStatusListener implements ConnectionManager.ConnectionStatusListener {

        @Override
        public void onConnectionStatusChanged(int connectionState, int statusCode, BaseNetwork activeNetwork, int connMode, int earlyNotificationStatus, Object extras) {
            if (!DirectoryManager.getInstance(CredentialsValidator.context).isCheckCredEnabled()) {
                unregisterProgressListener();
                EventBus.getInstance().unsubscribe(alarmListener);
                EventBus.getInstance().unsubscribe(verifyListener);
                return;
            }
            // Only the connection state is examined, and only 111 and 122 act.
            switch (connectionState) {
                // Runs only when the check is enabled and the profile cannot use dynamic
                // passwords. It reschedules the weekly alarm, and at most once per 30 minutes it
                // validates credentials that are not yet checked.
                case 111:
                    if (DirectoryManager.getInstance(CredentialsValidator.context).isCheckCredEnabled() && !ActiveProfileManager.getInstance
                            (CredentialsValidator.context)
                            .canDoDynamicPasswordAuth()) {
                        scheduleAlarm();
                        if (isRecheckDue()) {
                            if (!ActiveProfileManager.getInstance(CredentialsValidator.context).areCredentialsChecked()) {
                                validate();
                            }
                            // The timestamp is updated even when validate is skipped, so the next
                            // 30 minutes of connections do not test again.
                            setCredCheckedTime(System.currentTimeMillis());
                        }
                    }
                    break;
                // On a Wi-Fi network with access type GI, the credentials are marked correct and
                // checked without sending a request.
                case 122:
                    if (activeNetwork instanceof WifiNetwork) {
                        if (((WifiNetwork) activeNetwork).getAccessType().equals("GI")) {
                            ActiveProfileManager.getInstance(CredentialsValidator.context).setCredentialsAreIncorrect(false);
                            ActiveProfileManager.getInstance(CredentialsValidator.context).setCredentialsCheckState(true);
                        }
                    }
                    break;
            }
        }
    }

    private void unregisterProgressListener() {
        ConnectionUtil.unregisterConnectionProgressListener(connectionListener);
    }

    /**
     * Handles the messages posted by AuthCheckRequest and applies their outcome to the active
     * profile.
     */
    private class AuthCheckHandler extends Handler {

        /**
         * Read when the handler is constructed, which needs the static context to be set already;
         * initialize sets it first.
         */
        private ActiveProfileManager prefs = ActiveProfileManager.getInstance(context);

        AuthCheckHandler() {
        }

        /**
         * Records the outcome and picks how to show it. Auto-assigned credentials get nothing. A
         * foreground app not showing the accounts screen gets a dialog, and a background app gets
         * a status-bar notification. If the accounts screen is in the foreground, nothing is
         * shown. The event is broadcast in every case.
         */
        private void notifyResult(int responseCode, String result, boolean success, boolean authenticated) {
            boolean latecheck = false;

            // This must be computed before the check state is set to true below. A late check
            // means credentials that were saved without being checked, for example ones stored
            // while offline.
            if (!prefs.areCredentialsChecked() && prefs.areCredentialsSaved()) {
                latecheck = true;
            }
            prefs.setCredentialsCheckState(true);
            if (result != null) {
                prefs.setAuthCheckResult(result);
            }

            if (ActiveProfileManager.getInstance(CredentialsValidator.context).isAutoAssignedCredentials()) {
                // auto assigned credentials are not reported to the user
                Logger2.i("OM.CredentialsValidator", "don't show auth check dialog/notification for ACA");
            } else if (ActivityVisibility.isAppInForeground() && !app.isAccountsDisplayed()) {
                showCheckResult(result, responseCode, latecheck);
            } else if (!ActivityVisibility.isAppInForeground()) {
                showCheckNotification(result, responseCode, latecheck);
            }

            OMAuthCheckedEvent event = new OMAuthCheckedEvent(success, latecheck, authenticated);
            EventBus.getInstance().broadcast(event);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthCheckResult ar;
            int remainingRetry;
            int responseCode;
            String result = null;

            // A message without an AuthCheckResult leaves the result null and the response code at
            // -1.
            if (msg.obj instanceof AuthCheckResult) {
                ar = (AuthCheckResult) msg.obj;
                responseCode = ar.responseCode;
                result = ar.result;
            } else {
                responseCode = -1;
            }
            switch (msg.what) {
                // On success the retry count is reset to 3, and unverified credentials are saved.
                // Saving happens before notifyResult, so its latecheck test already sees them as
                // saved.
                case 1:
                    prefs.setCredentialsAreIncorrect(false);
                    Logger2.d("OM.CredentialsValidator", "Authenticated, retry reset to", 3);
                    prefs.setCredentialsCheckRemainingRetry(3);
                    if (!prefs.areCredentialsSaved()) {
                        saveCredentials();
                    }
                    notifyResult(responseCode, result, true, true);
                    break;
                // On rejection the retry count is decremented, for example 3 to 2, 2 to 1, and 1
                // to 0. Reaching zero, or finding it already at zero, cancels the weekly alarm.
                // The credentials are not saved here.
                case 2:
                    remainingRetry = prefs.getCredentialsCheckRemainingRetry();
                    if (remainingRetry > 0) {
                        remainingRetry -= 1;
                        Logger2.d("OM.CredentialsValidator", "remainingRetry=", remainingRetry);
                        prefs.setCredentialsCheckRemainingRetry(remainingRetry);
                        if (remainingRetry == 0) {
                            cancelAlarm();
                        }
                    } else {
                        Logger2.d("OM.CredentialsValidator", "else remainingRetry=", remainingRetry);
                        cancelAlarm();
                    }
                    notifyResult(responseCode, result, true, false);
                    break;
                // No dialog or notification is shown, the retry count and check state are left as
                // they were, and the credentials are saved anyway. For example, 503 becomes
                // "Client Error Code:503".
                case 3:
                    // server returned a different error. set result = client error.
                    result = "Client Error Code:" + responseCode;
                    prefs.setAuthCheckResult(result);
                    prefs.setCredentialsAreIncorrect(false);
                    if (!prefs.areCredentialsSaved()) {
                        saveCredentials();
                    }
                    OMAuthCheckedEvent event = new OMAuthCheckedEvent(false, false, false);
                    EventBus.getInstance().broadcast(event);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * While the check is enabled, a successful ACA issue or reissue on a profile that can use
     * dynamic passwords cancels the weekly alarm, and reverting to manual credentials schedules it
     * again. This subscription is not removed when the check is disabled.
     */
    private class AcaStateListener extends EventSubscriber<OMAcaStateChangeEvent> {

        @Override
        public void onEvent(OMAcaStateChangeEvent stateChangeEvent) {
            if (stateChangeEvent != null && DirectoryManager.getInstance(CredentialsValidator.context).isCheckCredEnabled()) {
                Logger2.i("OM.CredentialsValidator", "ACAStateChangeReceiver: auth check is enabled");
                OMAcaStateChangeEvent.AcaStateType state = stateChangeEvent.getAcaState();
                Logger2.i("OM.CredentialsValidator", "received OMAcaStateChangeEvent AcaStateType = ", state);

                if (ActiveProfileManager.getInstance(CredentialsValidator.context).canDoDynamicPasswordAuth() && (state == OMAcaStateChangeEvent.AcaStateType.aca_success ||
                        state == OMAcaStateChangeEvent.AcaStateType.aca_reissue_success)) {
                    Logger2.i("OM.CredentialsValidator", "Client can do dynamic password canceling auth check Alarm ");
                    cancelAlarm();
                } else if (state == OMAcaStateChangeEvent.AcaStateType.reverted_to_manual_assigned) {
                    scheduleAlarm();
                    Logger2.i("OM.CredentialsValidator", "Reverted aca credentials, scheduling auth check alarm");
                }
            }

        }
    }

    /**
     * Immutable pair of HTTP status code and parsed status, carried as the Message obj.
     */
    private class AuthCheckResult {
        int responseCode;
        String result;

        AuthCheckResult(int code, String res) {
            responseCode = code;
            result = res;
        }
    }


    /**
     * Creates the instance lazily; it still needs initialize before use.
     */
    public final static CredentialsValidator getInstance() {
        if (instance == null) {
            instance = new CredentialsValidator();
        }
        return instance;
    }

    /**
     * ctx must be the App instance, since it is cast to App. The listener fields are created
     * before the subscribe and register helpers run, because those helpers pass the fields.
     */
    public void initialize(Context ctx) {

        Logger2.i("OM.CredentialsValidator", "initializing CredentialsValidator");
        context = ctx;
        app = (App) context;

        eventRegistry = new EventRegistrar();
        handler = new AuthCheckHandler();
        lastVerifiedTime = ActiveProfileManager.getInstance(context).getCredVerifiedTime();
        // Registers for callbacks such as onProvisionCallback.
        eventRegistry.register(this);   // callback.
        alarmListener = new AlarmListener();
        connectionListener = new ConnectionStatusListener();
        verifyListener = new VerifyAccountListener();
        subscribeAlarmEvents();
        registerProgressListener();
        subscribeVerifyEvents();
        EventBus.getInstance().subscribe(OMAcaStateChangeEvent.class, new AcaStateListener());

    }

    /**
     * Handles credentials entered by the user.
     */
    private class VerifyAccountListener extends EventSubscriber<OMVerifyAccountEvent> {

        private void storeUnverifiedCredentials(OMVerifyAccountEvent event) {
            ActiveProfileManager.getInstance(CredentialsValidator.context).setUnverifiedCredentials(event.getPrefix(), event.getUserName(), event
                    .getDomain(), event.getPassword(), event.getRememberPassword());
        }

        /**
         * OMVerifyAccountEvent: validates the entered credentials when connected, otherwise saves them
         */
        @Override
        public void onEvent(OMVerifyAccountEvent event) {
            if (!DirectoryManager.getInstance(CredentialsValidator.context).isCheckCredEnabled()) {
                unregisterProgressListener();
                EventBus.getInstance().unsubscribe(alarmListener);
                EventBus.getInstance().unsubscribe(verifyListener);
                return;
            }
            Logger2.d("OM.CredentialsValidator", "receiving OMVerifyAccountEvent");
            // The entered values are always stored as unverified first. Online, the saved state is
            // cleared so that validate sends these unverified values. Offline, they are saved
            // directly, and the check state stays false until a later check.
            storeUnverifiedCredentials(event);
            if (ConnectionUtil.isMobileConnected() || ConnectionUtil.isWiFiConnected()) {
                ActiveProfileManager.getInstance(CredentialsValidator.context).setCredentialSavedState(false);
                validate();
            } else {
                ActiveProfileManager.getInstance(CredentialsValidator.context).setCredentialsCheckState(false);
                saveCredentials(event.getPrefix(), event.getUserName(), event.getDomain(), event.getPassword(), event.getRememberPassword());
                ActiveProfileManager.getInstance(CredentialsValidator.context).setCredentialSavedState(true);
            }
        }
    }

    /**
     * Only a completed, successful provisioning acts: the directory's check flag is read again and
     * all three subscriptions are added or removed to match it.
     */
    @Override
    public void onProvisionCallback(OMProvisionEvent event) {
        ProvisionState operation = event.getOperationState();
        ProvisionResult result = event.getResult();
        if (operation == ProvisionState.PROVISION_COMPLETED) {
            switch (result) {
                case SUCCESS:
                    if (DirectoryManager.getInstance(context).isCheckCredEnabled()) {
                        Logger2.i("OM.CredentialsValidator", "credentials check function is enabled");
                        subscribeAlarmEvents();
                        registerProgressListener();
                        subscribeVerifyEvents();
                    } else {
                        EventBus.getInstance().unsubscribe(alarmListener);
                        unregisterProgressListener();
                        EventBus.getInstance().unsubscribe(verifyListener);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Saves the unverified credentials.
     */
    public void saveCredentials() {
        // Copies the stored unverified prefix, user name, domain, password and remember flag into
        // the active credentials through the overload below.
        ActiveProfileManager profileMgr = ActiveProfileManager.getInstance(context);
        saveCredentials(profileMgr.getUnverifiedPrefix(), profileMgr.getUnverifiedUserName(), profileMgr.getUnverifieddomain(), profileMgr
                .getUnverifiedPassword(), profileMgr.getRememberpwd());
    }

    /**
     * Credentials from UI
     *
     * @param prefix        profile prefix
     * @param username      UI username
     * @param domain        domain in UI
     * @param password      UI password
     * @param rememberpwd   UI remember password
     */
    public void saveCredentials(String prefix, String username, String domain, String password, boolean rememberpwd) {

        // Marks the credentials as saved, stores the password separately from the other fields,
        // then dispatches AccountChangedEvent so that listeners see the new account.
        ActiveProfileManager.getInstance(context).setCredentialSavedState(true);
        ActiveProfileManager.getInstance(context).setCredentials(prefix, username, domain, rememberpwd);
        ActiveProfileManager.getInstance(context).setPassword(password);
        EventBus2.getInstance().dispatchEvent(new AccountChangedEvent(), 4);
    }

    /**
     * Returns true only when more than 600,000 ms have passed since validate last sent a request.
     * For example, a request sent exactly 10 minutes ago gives false.
     */
    public boolean isAllowCredCheckIntervalElapsed() {
        long timeDiff = System.currentTimeMillis() - lastVerifiedTime;

        if (timeDiff > 600000) { // 10 mins
            return true;
        }
        return false;
    }

    /**
     * Sets the base time for isRecheckDue's 30-minute window.
     */
    public void setCredCheckedTime(long time) {
        credCheckedTime = time;
    }

    /**
     * Sends one credentials check, unless the profile can use dynamic passwords. Saved credentials
     * use the formatted NAI and stored password, and unsaved ones use the unverified NAI and
     * password. The result arrives later through AuthCheckRequest's callback.
     */
    public void validate() {
        String jsonData;
        String nai;
        String password;
        String url;

        if (ActiveProfileManager.getInstance(context).canDoDynamicPasswordAuth()) {
            Logger2.i("OM.CredentialsValidator", "no credential check validation required: client can do dynamic password authentication");
            return;
        }
        Logger2.i("OM.CredentialsValidator", "checking user credentials");
        // Rescheduling before the request means each check moves the next periodic check to seven
        // days from now.
        scheduleAlarm();
        if (ActiveProfileManager.getInstance(context).areCredentialsSaved()) {
            nai = NaiHelper.getFormattedNai(context);
            password = ActiveProfileManager.getInstance(context).getPassword();
        } else {
            nai = NaiHelper.getUnverifiedNai(context);
            password = ActiveProfileManager.getInstance(context).getUnverifiedPassword();
        }
        AuthCheckRequest authRequest = new AuthCheckRequest(AppConstants.HTTP_CLIENT_NAME);
        url = DirectoryManager.getInstance(context).getCredentialsCheckURL();
        jsonData = buildCredentialsJson(context.getString(R.string.target_class), "Android", context.getString(R.string.entity_name), context
                .getString(R.string.ipass_internal_version_number), nai, password);
        authRequest.getHttpClient().setContentType("application/json");
        authRequest.setHeader("X-OM-ACA-Key", "YOUR_ACA_KEY");
        authRequest.sendRequest(url, 1, jsonData);
        // Recorded at send time, not on the reply, and persisted so that initialize restores it
        // after a restart.
        lastVerifiedTime = System.currentTimeMillis();
        ActiveProfileManager.getInstance(context).setCredVerifiedTime(lastVerifiedTime);
    }
}
