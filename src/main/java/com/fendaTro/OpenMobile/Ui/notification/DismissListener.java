/*
 * Callback told which button ended a notification, possibly a placeholder.
 */
package com.fendaTro.OpenMobile.Ui.notification;

public interface DismissListener {
	void onNotificationDismissed(NotificationButton button);
}
