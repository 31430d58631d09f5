/*
 * Posts a plain status bar notification with the builder's title and first message, opening
 * NetworksActivity when tapped. It shows only while the app is in the background and
 * NotificationChecker allows the category. Every notification goes under the fixed tag
 * "OMNotificationsManager" with id 1, so each show replaces the previous one and dismiss removes
 * it. The dismiss listener is called as soon as the notification is posted.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.common.lifecycle.ActivityVisibility;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.NetworksActivity;

import de.telekom.gca.R;

import java.util.List;

class StatusBarNotifier implements NotificationView {

	protected NotificationBuilder source;

	public StatusBarNotifier(NotificationBuilder source) {
		this.source = source;
	}

	int getIconResource() {
		return R.drawable.notification_icon;
	}

	@Override
	public boolean canDiscard() {
		return true;
	}

	@Override
	public boolean canShow() {
		// A foreground app gets no status bar entry from this notifier.
		if (ActivityVisibility.isAppInForeground()) {
			return false;
		}
		return NotificationChecker.canShow(source.getNotificationCategory());
	}

	@Override
	public void dismiss() {
		NotificationManager nm = (NotificationManager) App.getContext()
				.getSystemService(
						android.content.Context.NOTIFICATION_SERVICE);
		nm.cancel("OMNotificationsManager", 1);

	}

	@Override
	public void show(DismissListener listener) {

       Context context = App.getContext();

       Intent notificationIntent = new Intent(context, NetworksActivity.class);

       // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with request code 0 for this
       // intent before creating a new one.
       PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
         notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

       NotificationManager mNotificationManager = (NotificationManager) context
         .getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels are required from API 26; RichStatusBarNotifier uses the same channel id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelName = context.getString(R.string.entity_name);
			NotificationChannel channel = new NotificationChannel("Ui.SmartConnect.Notification.Channel",
					channelName, NotificationManager.IMPORTANCE_HIGH);
			mNotificationManager.createNotificationChannel(channel);
		}

	    String msg = "";
	    source.attachContext();

	    List<NotificationMessage> messages = this.source.getMessages();
	    if(messages.size() > 0)
	    {
		    NotificationMessage message = messages.get(0);
   			msg = message.getText();
	    }


        NotificationCompat.Builder n = new NotificationCompat.Builder(context)
                    .setContentTitle(this.source.getTitle())
                    .setTicker(this.source.getTitle())
                    .setContentText(msg);

        Notification notification;

        n.setContentIntent(contentIntent)
     	.setSmallIcon(getIconResource())
     	.setAutoCancel(true)
			.setChannelId("Ui.SmartConnect.Notification.Channel");
		// Critical function notifications get the default sound and high priority.
		if (source.getNotificationCategory() == NotificationCategory.CriticalFunctionNotification) {
			n.setDefaults(Notification.DEFAULT_SOUND);
			n.setPriority(Notification.PRIORITY_HIGH);
		}
        notification = n.build();

       mNotificationManager.notify("OMNotificationsManager", 1,
           notification);
		// Passing null tells the listener the notification was handed off; no user dismissal is
		// awaited.
		if (listener != null)
			listener.onNotificationDismissed(null);
	}

}
