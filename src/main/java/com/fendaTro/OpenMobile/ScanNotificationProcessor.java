/*
 * Handles the user's answer to the scan notification and keeps a snooze timer alive. process
 * clears the notification, then either snoozes or turns all notifications off. Snoozing arms an
 * elapsed-realtime alarm that fires a broadcast at NotificationReceiver, stores the snooze flag
 * and its wall-clock end time in ActiveProfileManager, and announces the choice on the EventBus.
 * resetSnoozeNotification re-arms the alarm from the stored end time, and wakeupNotification
 * clears the flag. The PendingIntent is kept on the shared singleton, so cancelWakeupAlert only
 * cancels an alarm armed in this process.
 */
package com.fendaTro.OpenMobile;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;

import app.device.Logger2;
import app.core.events.EventBus;
import app.policy.ActiveProfileManager;

import com.fendaTro.OpenMobile.Ui.NotificationReceiver;
import com.fendaTro.OpenMobile.support.NotificationPreferences;
import com.sollevel.events.OMButtonTappedEvent;
import com.sollevel.events.OMButtonTappedEvent.ButtonAction;

import de.telekom.gca.R;

public class ScanNotificationProcessor  {

	private static String TAG = "OM.ScanNotificationProcessor";
	private static ScanNotificationProcessor instance;
	private final int initialFlags = 0;

	PendingIntent snoozeIntent;

	/**
	 * The resource is read as hours and turned into milliseconds, so a value of 4 gives 4 × 60 ×
	 * 60 × 1000 = 14,400,000 ms.
	 */
	private int getSnoozeDurationMillis() {
		Resources res = App.getContext().getResources();
		return res.getInteger(R.integer.notification_snooze_timeout) * 60 * 60 * 1000;
	}

	private void scheduleSnooze(long snoozeInterval) {
		try {
			Intent intent = new Intent(App.getContext(), NotificationReceiver.class);
			intent.setAction("com.sollevel.util.Util.wakeupScanNotification");

			// Request code 2 with the same intent yields the same PendingIntent each time, which
			// lets setAlarm's cancel drop an earlier snooze before the new one is set.
			snoozeIntent = PendingIntent.getBroadcast(App.getContext(), 2, intent,initialFlags);
			setAlarm(App.getContext(), snoozeInterval, snoozeIntent);

			// The end time is stored as wall-clock time because elapsed realtime restarts at boot;
			// resetSnoozeNotification compares it against currentTimeMillis.
			long snoozeMilliSeconds = System.currentTimeMillis()+ snoozeInterval;
			Logger2.i(TAG, "snooze till next Notification Time :" + snoozeMilliSeconds);
			ActiveProfileManager activeProfileManager = ActiveProfileManager.getInstance(App.getContext());
			activeProfileManager.setScanNotificationSnoozeState(true);
			activeProfileManager.setNextNotificationtime(snoozeMilliSeconds);

			OMButtonTappedEvent snoozeEvent = new OMButtonTappedEvent(ButtonAction.SNOOZE);

			EventBus.getInstance().broadcast(snoozeEvent);
		} catch (Exception e) {
			Logger2.e(TAG,"Exception: " + e.getMessage());
		}
	}

	private void disableAllNotifications() {
		try {
			Logger2.i(TAG, "Dont notify Notification");
			NotificationPreferences notificationPreferencesInstance = NotificationPreferences.getInstance(App.getContext());
			notificationPreferencesInstance.setAllNotificationsEnableState(false);
			
			OMButtonTappedEvent dontNotifyEvent = new OMButtonTappedEvent(ButtonAction.DONT_NOTIFY);
			EventBus.getInstance().broadcast(dontNotifyEvent);
			
		} catch (Exception e) {
			Logger2.e(TAG,"Exception: " + e.getMessage());
		}
	}

	/**
	 * Lazily creates the one shared instance; the second null check inside the lock stops two
	 * racing threads from each building one.
	 */
	public static ScanNotificationProcessor getInstance() {
		if (instance == null) {
			synchronized (ScanNotificationProcessor.class) {
				if (instance == null) {
					instance = new ScanNotificationProcessor();
				}
			}
		}
		return instance;
	}

	public void cancelWakeupAlert() {
		AlarmManager alarmManager = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
		if (snoozeIntent != null) {
			alarmManager.cancel(snoozeIntent);
		}
	}

	/**
	 * The notification is removed for every action, including unknown ones; a null action throws
	 * after removal because equals is called on it.
	 */
	public void process(String action) {
		removeNotification(App.getContext());

		if (action.equals("snooze"))
			scheduleSnooze(getSnoozeDurationMillis());
		else if (action.equals("dontNotify"))
			disableAllNotifications();
	}

	public void removeNotification(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(0);
	}

	/**
	 * Recomputes how long the stored snooze still has to run: with an end time of 10:30 and a
	 * current time of 10:00 it re-arms for 1,800,000 ms, while an end time already passed just
	 * clears the flag. Re-arming goes through scheduleSnooze, so the end time is stored again and
	 * another SNOOZE event is broadcast.
	 */
	public void resetSnoozeNotification() {
		try {
			long nextSnoozedtime;
			long currentSnoozedtime;
			ActiveProfileManager activeProfileManager = ActiveProfileManager.getInstance(App.getContext());
			boolean scanNotificationSnoozeState = activeProfileManager.getNotificationSnoozeState();

			if (scanNotificationSnoozeState) {
				nextSnoozedtime = activeProfileManager.getNextNotificationtime();
				currentSnoozedtime = System.currentTimeMillis();
				long snoozeMilliSeconds = (nextSnoozedtime - currentSnoozedtime);
				Logger2.i(TAG, "reset Snoozing Notification after reboot with time:" + snoozeMilliSeconds);

				if (snoozeMilliSeconds > 0) {
					scheduleSnooze(snoozeMilliSeconds);
				} else {
					activeProfileManager.setScanNotificationSnoozeState(false);
				}
			}
		} catch (Exception e) {
			Logger2.e(TAG,"Exception: " + e.getMessage());
		}
	}

	public void setAlarm(Context context, long snoozeInterval,
			PendingIntent intent) {
			Logger2.i(TAG, "Setting timeout for snooze notification milli Seconds : " + snoozeInterval);
			// ELAPSED_REALTIME counts from boot and does not wake the device, so the alarm is
			// delivered at the next wake after the interval has passed.
			long triggerTime = SystemClock.elapsedRealtime() + snoozeInterval;
			AlarmManager am = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(intent);
			am.set(AlarmManager.ELAPSED_REALTIME, triggerTime, intent);
		
	}

	public void wakeupNotification() {

		Logger2.i(TAG, "SNOOZE Wakeup received");
		// Only the stored flag is cleared; the notification itself is not reposted here.
		ActiveProfileManager.getInstance(App.getContext()).setScanNotificationSnoozeState(false);

	}

}
