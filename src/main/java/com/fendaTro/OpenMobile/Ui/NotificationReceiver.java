/*
 * Receives broadcast intents and routes each one by its action string. Scan-notification snooze,
 * don't-notify and wakeup actions go straight to ScanNotificationController. Every other action
 * first fetches the vibrator and notification manager and registers status-bar id 7 with
 * SessionLimitController. It then posts a usage-threshold notification, runs the two-stage
 * session-limit warning, resets snooze state on boot, rebroadcasts the validating alarm, or opens
 * the wrong-credentials screen. The session path shares alarm type and disconnect state with
 * SessionLimitController and signals SessionLimitActivity through a local "Session" broadcast.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.fendaTro.OpenMobile.ScanNotificationController;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationCategory;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.sollevel.events.OMAlarmReceivedEvent;
import com.sollevel.events.OMBootCompletedEvent;
import com.sollevel.events.OMUsageLimitReachedEvent;
import com.sollevel.events.OMUserNotifiedEvent;

import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.event.SessionLimitEvent;
import app.network.policy.SessionLimitController;
import app.device.Logger2;
import app.autoconnect.BaseNetwork;
import app.autoconnect.WifiNetwork;

import de.telekom.gca.R;


public class NotificationReceiver extends BroadcastReceiver
{

    private final String tag = "OM.NotificationReceiver";
    private final int notificationId = 7;
    /**
     * Assigned in onReceive before any branch runs; showSessionLimitAlert vibrates through it, so
     * that helper relies on being reached from that branch.
     */
    Vibrator vibrator;

    /**
     * Builds the tap action for the usage notification: UsageDashboard with the given "OM" extra
     * and the splash-suppression flag, clearing activities above it and keeping it out of history.
     * Request code 0 with FLAG_UPDATE_CURRENT makes a repeat call reuse the same pending intent
     * and replace its extras.
     */
    private PendingIntent buildDashboardIntent(int extra, Context context, Class clazz)
    {
        return 	PendingIntent.getActivity(
                context
                , 0
                , new Intent(context, UsageDashboard.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .putExtra("OM", extra)
                        .putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true)
                , PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /**
     * Starts NetworksActivity with the wrong-credentials action and extra, then broadcasts that
     * the user was notified. NEW_TASK is required because a receiver's context is not an activity.
     */
    private void showWrongCredentialsScreen(Context context)
    {
        Intent intent = new Intent(context, NetworksActivity.class);
        intent.setAction("com.fendaTro.OpenMobile.ui.uiadapter.updatewrongcredentials");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.fendaTro.OpenMobile.ui.uiadapter.extrawrongcredentials", true);
        context.startActivity(intent);
        EventBus.getInstance().broadcast(new OMUserNotifiedEvent());
        Logger2.i(tag,
                "User clicked on Auth failure notification, launching networks activity");
    }

    /**
     * Posts a cancelable rich status-bar notification titled with the threshold message, whose tap
     * opens the usage dashboard; the body fills the press-to-launch template with the entity name.
     */
    private void showUsageAlert(Context context, String msg, Class clazz)
    {
        CharSequence alertShortText = String.format(context.getResources().getString(R.string.press_to_launch),context.getResources().getString(R.string.entity_name));
        NotificationBuilder notificationBuilder = new NotificationBuilder(new NotificationId("Usage_Notification"), NotificationStyle.RichStatusBarNotification);

        notificationBuilder.addMessage(new NotificationMessage(alertShortText.toString()));
        notificationBuilder.setTitle(new TextItem(msg));
        notificationBuilder.setCancelable(true);
        // Uses id 0, distinct from the session alert's id 7.
        notificationBuilder.setStatusBarNotificationId(0);
        notificationBuilder.setContentIntent(buildDashboardIntent(0, context, clazz));
        notificationBuilder.setNotificationCategory(NotificationCategory.GeneralNotification);
        NotificationsManager.getInstance().postNotification(notificationBuilder, null);
    }

    /**
     * Vibrates for 300 ms and posts the session-limit notification; it is called only when the app
     * is not in the foreground, so no activity pops up.
     */
    private void showSessionLimitAlert(Context context, String msg)
    {
        vibrator.vibrate(300);
        CharSequence shortText =  String.format(context.getResources().getString(R.string.press_to_launch),context.getResources().getString(R.string.alert_dialog));
        Intent dashboard;

        dashboard = new Intent(context, SessionLimitActivity.class);
        dashboard.setAction("session");

        // On top of the "OM" and splash extras, NOTIFICATION_LAUNCH marks this start as coming
        // from the notification.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("OM", 0)
                .putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true)
                .putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationBuilder notificationBuilder = new NotificationBuilder(new NotificationId("SessionAlert"), NotificationStyle.RichStatusBarNotification);

        notificationBuilder.addMessage(new NotificationMessage(shortText.toString()));
        notificationBuilder.setTitle(new TextItem(msg));
        notificationBuilder.setCancelable(true);
        // Id 7 is the id passed to trackNotification and cancelled when the session finally
        // disconnects.
        notificationBuilder.setStatusBarNotificationId(7);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setNotificationCategory(NotificationCategory.GeneralNotification);
        NotificationsManager.getInstance().postNotification(notificationBuilder, null);
    }

    /**
     * Looks at the importance of this app's own process. Anything other than foreground counts as
     * background; foreground makes the caller start SessionLimitActivity directly.
     */
    private boolean isAppInBackground(Context context)
    {
        // getMyMemoryState fills this object for the calling process, so importance reflects this
        // app alone.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(processInfo);
        if(processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        {
            Logger2.i(Logger2.getTag(this), "app in background");
            return true;
        }
        return false;
    }



    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger2.i(tag, "intent=" + intent);
        String action = intent.getAction();
        // Scan-notification actions are handled first and skip the session tracking set up below.
        if (action != null && action.equals("com.fendaTro.OpenMobile.intent.NotifySnoozeResult"))
        {
            Logger2.ui(tag, "Received SNOOZE intent from scan notification Result");
            ScanNotificationController.getInstance().process("snooze");
        }
        else if (action != null && action.equals("com.fendaTro.OpenMobile.intent.NotifyDontResult"))
        {
            Logger2.ui(tag, "Received Dont notify intent from scan notification Result");
            ScanNotificationController.getInstance().process("dontNotify");
        }
        else if (action != null && action.equals("com.sollevel.util.Util.wakeupScanNotification"))
        {
            ScanNotificationController.getInstance().wakeupNotification();
        }
        else
        {
            // Every non-scan action, even a null one, refreshes the vibrator and tracks
            // notification 7 before branching.
            vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            SessionLimitController sessionControl = SessionLimitController.getInstance(context);
            sessionControl.trackNotification(notificationManager,7);

            if (action != null && action.equals("com.fendaTro.OpenMobile.Usage.Alert"))
            {
                Logger2.ui(tag, "displaying usage notification");

                // The int extra "threshold" fills the message template; without it, the message
                // shows 0.
                String msg = String.format(
                        context.getString(R.string.exceeded_threshold),
                        intent.getIntExtra("threshold", 0) );

                showUsageAlert(context, msg, UsageDashboard.class);

                //Notifying Views that Usage Limit has Reached.
                EventBus.getInstance().broadcast(new OMUsageLimitReachedEvent());
            }
            else if (action != null && action.equals("com.fendaTro.OpenMobile.util.Warning"))
            {
                Logger2.ui(tag, "Session limit alarm recieved");

                // The warning goes ahead only while Wi-Fi is connected and session control is
                // running; each failed check below calls cancelAlert instead.
                if (ConnectionUtil.isWiFiConnected() && sessionControl.isSessionControlRunning())
                {
                    BaseNetwork network = ConnectionUtil.getActiveNetwork();

                    if (network instanceof WifiNetwork && (network != null))
                    {
                        String profileType = ((WifiNetwork) network).getAccessType();
                        // Only networks whose access type is "GI" get session-limit handling.
                        if (profileType.equals("GI"))
                        {
                            // The flow has two stages. The first alarm finds another alarm type,
                            // sets it to 2 and warns the user; the next alarm finds 2 and
                            // disconnects. The disconnect order is: dispatch SessionLimitEvent,
                            // remove notification 7, disconnect, then send the local Session
                            // broadcast so an open SessionLimitActivity closes.
                            if (sessionControl.getAlarmType() == 2)
                            {
                                EventBus2.getInstance().dispatchEvent(new SessionLimitEvent(), 4);
                                notificationManager.cancel(7);
                                Logger2.ui(tag, "disconnecting because of session time out");
                                sessionControl.handleDisconnect();

                                Intent intent2 = new Intent("com.fendaTro.OpenMobile.intent.Session");
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
                            }
                            else if (ConnectionUtil.isWiFiConnected())
                            {

                                // display alert.
                                Logger2.ui(tag, "displaying session limit alert");
                                String msg = context.getResources().getString(R.string.session_limit_alert);
                                sessionControl.setAlarmType(2);
                                Intent intent2 = new Intent(context, SessionLimitActivity.class);
                                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                // In the background the warning is a notification; in the
                                // foreground SessionLimitActivity starts at once, with NEW_TASK
                                // because this context is not an activity.
                                if(isAppInBackground(context))
                                {
                                    showSessionLimitAlert(context, msg);
                                }
                                else
                                {
                                    context.startActivity(intent2);
                                }
                            }
                            else
                            {
                                sessionControl.cancelAlert();
                            }
                        }
                        else
                        {
                            sessionControl.cancelAlert();
                        }
                    }
                    else
                    {
                        sessionControl.cancelAlert();
                    }
                }
                else
                {
                    sessionControl.cancelAlert();
                }
            }
            else if (action != null && action.equals(Intent.ACTION_BOOT_COMPLETED))
            {
                if(action.equals(Intent.ACTION_BOOT_COMPLETED))
                {
                    // Snoozed scan-notification state is reset before the boot event goes out.
                    ScanNotificationController.getInstance().resetSnoozeNotification();
                    // The app's boot listener starts its services from this event.
                    EventBus.getInstance().broadcast(new OMBootCompletedEvent());
                }
            }
            else if (action != null && action.equals("com.fendaTro.OpenMobile.Util.validating"))
            {
                // The validating alarm is only turned into an OMAlarmReceivedEvent on the event
                // bus.
                OMAlarmReceivedEvent alarmRecdEvent = new OMAlarmReceivedEvent();
                EventBus.getInstance().broadcast(alarmRecdEvent);
            }
            else if (action != null && action.equals("com.fendaTro.OpenMobile.ui.uiadapter.updatewrongcredentials"))
            {
                showWrongCredentialsScreen(context);
            }
        }
    }

}
