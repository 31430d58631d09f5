/*
 * Wraps the caller's listener so a dismissal is handed to the processor's executor as a
 * DismissRunnable instead of running on the thread that reported it.
 */
package com.fendaTro.OpenMobile.Ui.notification;

class ForwardingDismissListener implements DismissListener {
	final NotificationBuilder builder;
	final NotificationProcessor processor;
	final DismissListener listener;
	
	ForwardingDismissListener(NotificationProcessor processor, NotificationBuilder builder, DismissListener listener) {
		this.processor = processor;
		this.builder = builder;
		this.listener = listener;
	}
	@Override
	public void onNotificationDismissed(NotificationButton button) {
		processor.executor.execute(new DismissRunnable(this, button));
	}
}
