/*
 * Runs on the processor's executor after a notification closes: it logs the key, passes the button
 * to the caller's listener, and wakes the worker thread blocked on the shared monitor.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.device.Logger2;

import com.fendaTro.OpenMobile.Ui.notification.NotificationButton.ButtonAction;
import com.fendaTro.OpenMobile.Ui.notification.NotificationButton.ButtonType;

class DismissRunnable implements Runnable {
	final ForwardingDismissListener owner;
	final NotificationButton notification;
	
	DismissRunnable(ForwardingDismissListener owner, NotificationButton button) {
		this.owner = owner;
		notification = button;
	}
	@Override 
	public void run() {
synchronized(owner.processor.monitor) {
			
			Logger2.i(NotificationProcessor.logTag, "Notification dismissed... id = " + owner.builder.getNotificationId().getKey());
			if (owner.listener != null) {
				// A null button is replaced by an Uninitialized button with Uninitialized action,
				// so the listener never receives null.
				NotificationButton buttonData = notification != null ? notification : new NotificationButton(ButtonType.Uninitialized, (ResourceRef)null, ButtonAction.Uninitialized);
				owner.listener.onNotificationDismissed(buttonData);
			}
			// Must be called while holding monitor; without it the thread waiting in
			// showNotification stays blocked until some other notify.
			owner.processor.monitor.notify();
		}
		
	}
}
