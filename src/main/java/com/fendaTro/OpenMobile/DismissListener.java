/*
 * Reacts to a notification being dismissed according to the type fixed at construction: type 0
 * restarts the NotificationHelper's app, and other types do nothing.
 */
package com.fendaTro.OpenMobile;

import com.fendaTro.OpenMobile.Ui.notification.NotificationButton;

class DismissListener implements
		com.fendaTro.OpenMobile.Ui.notification.DismissListener {

	final NotificationHelper controller;
	final int type;

	DismissListener(NotificationHelper controller, int type) {
		this.controller = controller;
		this.type = type;
	}

	@Override
	public void onNotificationDismissed(NotificationButton button) {
		switch (type) {
		case 0:
			controller.app.restart();
			break;
		}		
	}

}
