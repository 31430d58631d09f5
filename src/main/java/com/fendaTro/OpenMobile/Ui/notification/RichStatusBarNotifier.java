/*
 * Posts a status bar notification carrying the builder's title, its first message as expanded big
 * text, its content PendingIntent and one action per button. Unlike its base class it may show
 * while the app is in the foreground. It posts under the builder's own notification id rather than
 * a fixed tag and id. The dismiss listener is called right after posting, so callers treat the
 * notification as handled at once.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import app.device.Logger2;
import app.common.lifecycle.ActivityVisibility;

import com.fendaTro.OpenMobile.App;

import de.telekom.gca.R;

import java.util.List;

class RichStatusBarNotifier extends StatusBarNotifier implements NotificationView {

  private final String tag = "RichStatusBarNotification";
	RichStatusBarNotifier(NotificationBuilder source) {
		super(source);
	}

	@Override
	public boolean canShow() {
		boolean canShow = false;

        // In the foreground showing is always allowed; otherwise NotificationChecker decides by
        // category.
        if (ActivityVisibility.isAppInForeground()) {
			return true;
        }

		canShow = NotificationChecker.canShow(source.getNotificationCategory());

		return canShow;
	}


	@Override
	public void show(DismissListener listener) {

      try {
        Context context = App.getContext();

	    NotificationManager mNotificationManager = (NotificationManager) context
	  	        .getSystemService(Context.NOTIFICATION_SERVICE);

	    String msg = "";
	    // The builder's context is attached before its title and messages are read.
	    source.attachContext();

	    List<NotificationMessage> messages = this.source.getMessages();
	    if(messages.size() > 0)
	    {
		    NotificationMessage message = messages.get(0);
   			msg = message.getText();
	    }

		// Channels exist from API 26 on; creating a channel with an id that already exists does
		// not add a second channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelName = context.getString(R.string.entity_name);
			NotificationChannel channel = new NotificationChannel("Ui.SmartConnect.Notification.Channel",
					channelName, NotificationManager.IMPORTANCE_HIGH);
			mNotificationManager.createNotificationChannel(channel);
		}

        NotificationCompat.Builder n = new NotificationCompat.Builder(context)
                    .setContentTitle(this.source.getTitle())
                    .setTicker(this.source.getTitle())
                    .setContentText(msg);

        Notification notification;

        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(msg);
        n.setStyle(bigStyle);


        n.setContentIntent(source.getPendingIntent())
	    	.setSmallIcon(getIconResource())
	    	.setAutoCancel(true)
			.setChannelId("Ui.SmartConnect.Notification.Channel");

		for(NotificationButton button : this.source.getButtons())
		{
			// Every button must be a NotificationAction; any other type throws ClassCastException,
			// which the catch below logs, and nothing is posted.
			NotificationAction action = (NotificationAction)button;
			n.addAction(action.getIconId(), action.getText(),action.getPendingIntent() );
		}
		// Critical function notifications get the default sound and high priority; the priority
		// setting applies on versions before channels.
		if (source.getNotificationCategory() == NotificationCategory.CriticalFunctionNotification) {
			n.setDefaults(Notification.DEFAULT_SOUND);
			n.setPriority(Notification.PRIORITY_HIGH);
		}
        notification = n.build();

        mNotificationManager.notify(source.getStatusBarNotificationId(), notification);
        if(listener != null)
        {
            listener.onNotificationDismissed(null);
        }
    } catch (Resources.NotFoundException nfe) {
        Logger2.e(tag, "Exception " + nfe.getMessage());
    } catch (Exception e)
    {
        Logger2.e(tag, "Exception " + e.getMessage());
    }
	}

}
