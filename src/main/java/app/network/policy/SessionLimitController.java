/*
 * Schedules a session limit as two exact wake-up alarms on the elapsed-realtime clock: one at the
 * session timeout and one at the warning point before it. Durations arrive as "h:m:s" strings
 * through the setters, and getTimeoutTime and getAlertTime turn them into milliseconds.
 * startControl reads both values, cancels earlier alarms, then either starts a new deadline stored
 * in SdkStore or rebuilds the alarms from the stored deadline. cancelAlert removes the alarms and
 * the tracked notification. handleDisconnect ends the session by turning off session auto-connect
 * and disconnecting. The settings must be set before startControl, because a zero duration
 * schedules nothing.
 */
package app.network.policy;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import app.device.Logger2;
import app.policy.DirectoryManager;
import app.policy.SdkStore;
import connection.ConnectionManager;

public class SessionLimitController implements SessionController {

    private static final String TAG = "OM.WIFISessionLimit";

    /**
     * The single process-wide instance, created lazily by getInstance without synchronization.
     */
    private static SessionLimitController instance;

    /**
     * The last PendingIntents built by startControl, kept so cancelAlert can cancel them. Both
     * stay null until the first startControl.
     */
    private PendingIntent timeoutAlarmIntent;
    private PendingIntent alertAlarmIntent;

    /**
     * Set to 1 by each startControl; otherwise only read back through getAlarmType.
     */
    private int alarmType;

    // parts of the settings
    private boolean warnTimeout;
    /**
     * Durations in "h:m:s" form, for example "01:30:00". warnBefore is counted back from the
     * timeout.
     */
    private String sessionTimeout;
    private String warnBefore;
    private String warningMessageId;
    private boolean timeoutEnabled;

    /**
     * Set by handleDisconnect and cleared again by startControl.
     */
    private boolean sessionEnded = false;
    // flag to indicate that some session control is active
    private boolean controlRunning;

    private Context context;

    private NotificationTracker notification;

    /**
     * The Context is kept for alarm, store and connection lookups for the life of the instance.
     */
    private SessionLimitController(Context context) {
        this.context = context;
    }

    /**
     * Only the Context from the first call is kept; Contexts passed on later calls are ignored.
     */
    public static SessionLimitController getInstance(Context context) {
        if (instance == null) {
            instance = new SessionLimitController(context);
        }
        return instance;
    }

    @Override
    public void cancelAlert() {

        Logger2.d(TAG, "scheduled alert canceled");

        // Cleared before the cancels, so the flag reads false even when no AlarmManager is
        // available.
        controlRunning = false;

        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (service != null) {

            // The null checks cover a call made before any startControl has built the intents.
            if (alertAlarmIntent != null)
                service.cancel(alertAlarmIntent);

            if (timeoutAlarmIntent != null)
                service.cancel(timeoutAlarmIntent);

        }

        // Skipped until trackNotification has supplied a manager and an id.
        if (notification != null)
            getSessionLimitNotification().cancel(getSessionLimitNotificationID());
    }

    public int getAlarmType() {
        return alarmType;
    }

    /**
     * get the alert time from passed session time in millisecond
     *
     * @return alert time
     */
    public long getAlertTime() {

        // A null setting yields 0, and startControl then schedules nothing.
        if (getWarnbefore() == null)
            return 0;


        // Expects hours, minutes and seconds as three colon-separated fields.
        String[] s = getWarnbefore().split(":");

        long time = 0;

        try {

            // get the time in millisecond
            long hour = (Integer.valueOf(s[0]) * 60 * 60 * 1000);
            long minute = (Integer.valueOf(s[1]) * 60 * 1000);
            long seconds = (Integer.valueOf(s[2]) * 1000);

            // Gives the offset from session start at which the warning is due. For example,
            // timeout "01:00:00" (3,600,000 ms) minus warnBefore "00:05:00" (300,000 ms) gives
            // 3,300,000 ms. When warnBefore equals the timeout, the result is 0.
            time = getTimeoutTime() - (hour + minute + seconds);

        } catch (NumberFormatException e) {
            Logger2.i(TAG, "not a valid number formate");

        }

        return time;
    }

    /**
     * Dereferences the tracker, so trackNotification must have been called first.
     */
    public NotificationManager getSessionLimitNotification() {
        return notification.getSessionNotification();
    }

    /**
     * Like getSessionLimitNotification, this requires trackNotification to have been called first.
     */
    public int getSessionLimitNotificationID() {
        return notification.getSessionNotificationID();
    }

    public String getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * convert time into millisecond format
     *
     * @return time in millisecond
     */
    public long getTimeoutTime() {

        if (getSessionTimeout() == null)
            return 0;

        // Uses the same parsing as getAlertTime. For example, "00:30:15" gives 1,800,000 + 15,000
        // = 1,815,000 ms.
        String[] s = getSessionTimeout().split(":");

        long time = 0;

        try {
            long hour = Integer.valueOf(s[0]) * 60 * 60 * 1000;
            long minute = Integer.valueOf(s[1]) * 60 * 1000;
            long seconds = Integer.valueOf(s[2]) * 1000;

            time = hour + minute + seconds;

        } catch (NumberFormatException e) {
            Logger2.i(TAG, "not a valid number formate");

        }

        return time;
    }

    public String getWarnbefore() {
        return warnBefore;
    }

    public String getWarningMessageId() {
        return warningMessageId;
    }

    public void handleDisconnect() {

        // Updates both flags first, then turns off session auto-connect before the disconnect
        // request with the DISABLE action.
        controlRunning = false;
        sessionEnded = true;

        // disable session auto-connect

        DirectoryManager.getInstance(context).disableSessionAutoConnect(true);

        ConnectionManager cm = ConnectionManager.getInstance(context);

        // disconnect
        cm.disconnect(ConnectionManager.ConnectionAction.DISABLE, true, null);

    }

    public boolean isSessionControlRunning() {
        return controlRunning;
    }

    public boolean isSessionEnded() {
        return sessionEnded;
    }

    /**
     * Returns true once the stored deadline minus the warnBefore duration lies in the past, so it
     * reports whether the warning point has passed. For example, a stored deadline of 10,000,000
     * with timeout 3,600,000 and alert offset 3,300,000 gives 9,700,000. That point counts as
     * exceeded once elapsedRealtime is above it. A non-positive point returns false.
     */
    public boolean isSessionLimitExceed() {

        // elapsed-realtime point at which the alert is due
        long seshionTimePassed = SdkStore.getInstance(context).getSessionLimitTimeout() -
                (getTimeoutTime() - getAlertTime());

        Logger2.i(TAG, String.format("timeout at = %d,  passed time = %d ", seshionTimePassed, SystemClock.elapsedRealtime()));

        return seshionTimePassed > 0 && seshionTimePassed < SystemClock.elapsedRealtime();
    }

    public boolean isTimeoutEnabled() {
        return timeoutEnabled;
    }

    /**
     * set the alarm for timeout
     *
     * @param alarmTime         time in millisecond
     * @param alarmIntent relevant action
     */
    public void setAlarm(long alarmTime, PendingIntent alarmIntent) {

        Logger2.i(TAG, "WIFISEssionController setting an alarm and alarm type");

        // alarmTime must be on the SystemClock.elapsedRealtime base, because both branches use
        // ELAPSED_REALTIME_WAKEUP.
        AlarmManager service = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (service != null) {
            // Drops any pending schedule for this PendingIntent before the new time is set.
            service.cancel(alarmIntent);

            // From API 23 the exact, allow-while-idle call keeps the alarm firing while the device
            // is in Doze. Older releases use plain set.
            if (Build.VERSION.SDK_INT >= 23) {
                service.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, alarmIntent);
            } else {
                service.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarmTime, alarmIntent);
            }
        }
    }

    public void setAlarmType(int alarmType) {
        this.alarmType = alarmType;
    }

    public void setSessionTimeout(String sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    public void setTimeoutEnabled(boolean timeoutEnabled) {
        this.timeoutEnabled = timeoutEnabled;
    }

    public void setWarnbefore(String warnbefore) {
        this.warnBefore = warnbefore;
    }

    public void setWarningMessageId(String warningMessageId) {
        this.warningMessageId = warningMessageId;
    }

    public void setWarntimeout(boolean warnTimeout) {
        this.warnTimeout = warnTimeout;
    }

    @Override
    public void startControl(Class c, boolean active) {

        Logger2.i(TAG, "Wifi session started");

        // clear the flag
        sessionEnded = false;

        // Clears alarms and the notification left from any earlier session before new ones are
        // built.
        cancelAlert();

        setAlarmType(1);

        Intent intent = new Intent();

        if (c != null)
            intent.setComponent(new ComponentName(context, c));

        // Both alarms carry the same action and the same optional component. Only the request
        // codes below tell the two PendingIntents apart.
        intent.setAction("com.fendaTro.OpenMobile.util.Warning");

        // pending intent to be fired for timeout
        timeoutAlarmIntent = PendingIntent.getBroadcast(context, 2, intent, 0);
        // Request codes 2 and 1 keep the timeout and alert PendingIntents separate. With identical
        // intents and equal codes, getBroadcast would return one shared PendingIntent.
        alertAlarmIntent = PendingIntent.getBroadcast(context, 1, intent, 0);

        long timeoutTime = getTimeoutTime();
        long timeoutAlert = getAlertTime();

        // A zero timeout or a zero alert offset leaves no alarms scheduled, and controlRunning
        // stays false after cancelAlert. Zero comes from unset, unparsable or equal settings.
        if (timeoutTime != 0 && timeoutAlert != 0) {

            long timeoutAt;
            long alertAt;

            // When active is true, a new session starts: both points are now plus their durations,
            // and the timeout point is persisted. Otherwise the persisted deadline is reused and
            // the alert is placed warnBefore earlier. For example, stored 10,000,000 minus
            // (3,600,000 − 3,300,000) gives 9,700,000.
            if (active) {
                timeoutAt = timeoutTime + SystemClock.elapsedRealtime();
                alertAt = timeoutAlert + SystemClock.elapsedRealtime();
                SdkStore.getInstance(context).setSessionLimitTimeout(timeoutAt);
            } else {
                timeoutAt = SdkStore.getInstance(context).getSessionLimitTimeout();
                alertAt = timeoutAt - (getTimeoutTime() - getAlertTime());
            }


            Logger2.i(TAG, String.format("Session time out time = %d , Session alert time = %d , Current time = %d", timeoutAt, alertAt, SystemClock.elapsedRealtime()));
            // setting the alarms for timeout and alert
            setAlarm(timeoutAt, timeoutAlarmIntent);
            setAlarm(alertAt, alertAlarmIntent);

            // Set only when both alarms have been scheduled.
            controlRunning = true;
        }

    }

    /**
     * Replaces any earlier tracker; cancelAlert uses this manager and id.
     */
    public void trackNotification(NotificationManager nm, int id) {
        notification = new NotificationTracker(nm, id);
    }

    public boolean warnSessionTimeout() {
        return warnTimeout;
    }

    /**
     * Pairs the NotificationManager with the id of the session-limit notification that cancelAlert
     * cancels.
     */
    private class NotificationTracker {
        public NotificationTracker(NotificationManager nm, int id) {
            manager = nm;
            notificationId = id;
        }

        public NotificationManager getSessionNotification() {
            return manager;
        }

        public int getSessionNotificationID() {
            return notificationId;
        }

        private NotificationManager manager;
        private int notificationId;

    }
}
