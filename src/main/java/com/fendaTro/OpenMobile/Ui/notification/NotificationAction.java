/*
 * Holds a status bar notification action: label text from ResourceItem plus an icon id and
 * PendingIntent, which RichStatusBarNotifier passes to NotificationCompat.Builder.addAction.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import android.app.PendingIntent;

public class NotificationAction extends NotificationButton {

	private PendingIntent intent;
	private int iconId;

	public NotificationAction(int iconId, PendingIntent pendingIntent, int resId, Object... args) {
		super(ButtonType.Uninitialized, resId, args);
		this.intent = pendingIntent;
		this.iconId = iconId;
	}

	public int getIconId() {
		return iconId;
	}

	public PendingIntent getPendingIntent() {
		return intent;
	}

}
