/*
 * Handles Google Cloud Messaging broadcasts. When the intent carries non-empty extras and its
 * message type is "gcm", it posts a status-bar notification built from the "message" and "job"
 * extras. Tapping the notification opens GcmActivity with both values plus launch flags. The
 * notificationId field is reassigned from the clock for every notification, so the notification
 * and its PendingIntent each get a fresh identifier.
 */
package com.fendaTro.OpenMobile.gcm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.device.Logger2;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import com.fendaTro.OpenMobile.Ui.GcmActivity;
import com.fendaTro.OpenMobile.Ui.notification.NotificationBuilder;
import com.fendaTro.OpenMobile.Ui.notification.NotificationId;
import com.fendaTro.OpenMobile.Ui.notification.NotificationMessage;
import com.fendaTro.OpenMobile.Ui.notification.NotificationStyle;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.Ui.notification.TextItem;

import de.telekom.gca.R;

/**
 * Receives messages from the Google Cloud Messaging service.
 * 
 * 
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	private final static String LOG_TAG = "OM.GCMBroadcastReceiver";
	private int notificationId = 7;

	/**
	 * Display a notification for a message received from GCM.
	 * 
	 * @param context
	 * @param message
	 * @param jobId
	 */
	private void showNotification(Context context, String message, String jobId) {
		// Casting the millisecond clock to int keeps only its low 32 bits, so the id can be
		// negative. A new id per call gives each PendingIntent its own request code, so
		// FLAG_UPDATE_CURRENT cannot overwrite an earlier notification's extras.
		notificationId = (int) System.currentTimeMillis();
		Logger2.d(LOG_TAG, new Object [] {"notification id is " + notificationId});
		final CharSequence tickerText = context.getResources().getString(R.string.gcm_alert);

		Intent intent = new Intent(context, GcmActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("job", jobId);
		
		

		// FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing GcmActivity in the task
		// rather than stacking a new copy on top of them.
		PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId,
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
					.putExtra("OM", 0)  
					.putExtra("com.fendaTro.OpenMobile.EXTRA_SUPPRESS_SPLASH", true)
					.putExtra("com.fendaTro.OpenMobile.NOTIFICATION_LAUNCH", true)
					, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// The key joins a fixed prefix with the numeric id, e.g. id 123 gives "GcmAlert123".
		NotificationId niId = new NotificationId("GcmAlert"+Integer.toString(notificationId));
		NotificationBuilder builder = new NotificationBuilder(niId,NotificationStyle.RichStatusBarNotification);
		  builder.addMessage(new NotificationMessage(tickerText.toString()));
		  builder.setTitle(new TextItem(message));
		  builder.setCancelable(true);
		  builder.setStatusBarNotificationId(notificationId);
		  builder.setContentIntent(contentIntent);
		  NotificationsManager.getInstance().postNotification(builder, null);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger2.d(LOG_TAG, new Object [] {"GCM message recieved"});
		Bundle extras = intent.getExtras();
		// The message type is read from the intent through GoogleCloudMessaging; only type "gcm"
		// produces a notification.
		String messageType = GoogleCloudMessaging.getInstance(context)
				.getMessageType(intent);
		// An intent without extras posts nothing, even when its type is "gcm".
		if (extras != null && !extras.isEmpty()) { 
			if ("gcm".equals(messageType)) {
				// A missing key makes getString return null, and that null is passed on unchanged
				// as the title or job.
				showNotification(context, extras.getString("message"),
						extras.getString("job"));
				Logger2.d(LOG_TAG, new Object [] {extras.toString()});
			}
		}
	}

}
