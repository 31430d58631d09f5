/*
 * When the app comes to the foreground, queues a restore of pending notifications on the
 * processor's executor and then unregisters itself, so it reacts once.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.common.lifecycle.ActivityVisibility;
import app.common.lifecycle.AppForegroundListener;

class ForegroundListener implements AppForegroundListener {
	final NotificationProcessor processor;
	ForegroundListener(NotificationProcessor processor) {
		this.processor = processor;
	}
	@Override
	public void onAppInForeground() {
		processor.executor.execute(new RestoreRunnable(this));
		ActivityVisibility.removeAppInForegroundListener(this);
	}
}
