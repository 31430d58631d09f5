/*
 * Subclasses build a message with one of the makeText overloads and display it with show, using
 * canShow to decide. In the foreground showing is always allowed; otherwise NotificationChecker
 * decides by notificationType, which starts as GeneralNotification unless a subclass changes it.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;

import app.common.lifecycle.ActivityVisibility;

import com.fendaTro.OpenMobile.Ui.notification.NotificationCategory;
import com.fendaTro.OpenMobile.Ui.notification.NotificationChecker;

/**
 * BaseNotifier - common base class for notifiers
 */
public abstract class BaseNotifier {

	protected NotificationCategory notificationType;
	public abstract BaseNotifier makeText(Context context, int resId,
			int duration);

	public abstract BaseNotifier makeText(Context context, String text,
			int duration);

	public BaseNotifier() {
		notificationType = NotificationCategory.GeneralNotification;
	}

	public abstract void show();

	protected boolean canShow() {
		boolean appInForeground = ActivityVisibility.isAppInForeground();
		if (appInForeground) {
			return true;
		} else {
			return NotificationChecker.canShow(notificationType);
		}
	}
}
