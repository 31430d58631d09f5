/*
 * After the app returns to the foreground, resets the processor's flags, puts pending items back
 * in the queue and processes them.
 */
package com.fendaTro.OpenMobile.Ui.notification;

class RestoreRunnable implements Runnable {
	final ForegroundListener listener;
	
	RestoreRunnable(ForegroundListener listener) {
		this.listener = listener;
	}
	@Override
	public void run() {
		listener.processor.foregroundListening = false;
		listener.processor.resumed = false;
		listener.processor.queue.restorePendingItems();
		listener.processor.processPending();
	}
}
