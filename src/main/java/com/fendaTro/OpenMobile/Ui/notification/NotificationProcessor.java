/*
 * Shows queued notifications one at a time on a worker thread. processPending takes a lock, then
 * processQueue pulls items until the queue is empty or running is cleared. Each item is answered
 * from a stored response or shown, and the worker blocks on monitor until DismissRunnable notifies
 * it. Items whose view cannot show yet, and cannot be discarded, move to the pending set. A
 * foreground listener, registered once, later restores them and processes them again, while stop
 * and dismissCurrent let other threads end the loop or close the shown view.
 */
package com.fendaTro.OpenMobile.Ui.notification;

import app.device.Logger2;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.Ui.notification.PriorityQueueManager.PendingQueue;
import com.fendaTro.OpenMobile.Ui.notification.PriorityQueueManager.QueuedNotification;

import app.common.lifecycle.ActivityVisibility;
import app.common.lifecycle.AppForegroundListener;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

class NotificationProcessor {
	enum ProcessResult { None, Processed, PendingAppNotInForeground, Discard }
	static String logTag = "OMNotificationsMgr." + NotificationProcessor.class.getSimpleName();
	PendingQueue queue = null;
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Shared with DismissRunnable: the worker waits on it while a view is up, and a dismissal or
	 * markNotified notifies it.
	 */
	Object monitor = new Object();
	private volatile boolean running = false;
	ExecutorService executor = null;
	NotificationView currentView = null;
	QueuedNotification currentItem = null;
	boolean foregroundListening = false;
	boolean resumed;
	NotificationProcessor(ExecutorService executor, PendingQueue queue) {
		this.queue = queue;
		this.executor = executor;
	}

	private DismissListener createDismissListener(NotificationBuilder notification,
			DismissListener observer) {
		return new ForwardingDismissListener(this, notification, observer);
	}
	
	private ProcessResult showNotification(NotificationBuilder notification, DismissListener observer) {
		ProcessResult result = ProcessResult.None;
		currentView = NotificationFactory.createNotification(notification);
		if (currentView.canShow()) {
			synchronized(monitor) {
				try { 					
					Logger2.i(logTag,"Showing notification " + notification.getNotificationId().getKey());
					// The listener is made and show is called while monitor is held, and wait
					// releases it; DismissRunnable needs monitor to notify, so its notify cannot
					// come before wait starts.
					DismissListener listener = createDismissListener(notification, observer);
					currentView.show(listener);
					Logger2.i(logTag, "Waiting for response for notification with id  = " + notification.getNotificationId().getKey());
					monitor.wait();
					result = ProcessResult.Processed;
					currentView = null;
				} catch (InterruptedException e) {
					Logger2.i(logTag, "Exception occured while waiting for notification tp be processed, exception = " + e.toString());
					e.printStackTrace();
					// Restoring the interrupt status and clearing running make processQueue leave
					// after this item, and the result stays None.
					Thread.currentThread().interrupt();
					setRunning(false);
				}
			}
		} else {
			// Discard drops the item; PendingAppNotInForeground keeps it for after the app
			// returns.
			result = currentView.canDiscard() ? ProcessResult.Discard : ProcessResult.PendingAppNotInForeground;
			Logger2.i(logTag, "Cannot show this notification at this point... result = " + result.toString());
		}
		return result;
	}

	private void setRunning(boolean flag) {
		running = flag;
	}

	private void processQueue() {
		setRunning(true);
		ProcessResult result = ProcessResult.None;
		while (running) {
			QueuedNotification item = queue.getNextNotification();
			if (item != null) {
				currentItem = item;
				result = processItem(item);
				switch (result) {
				case PendingAppNotInForeground:
					// Pending items go to the queue's pending set; foregroundListening keeps this
					// to one registered listener.
					queue.addPending(item);
					registerForegroundListener();
					// falls through to move on to the next item
				default:
					continue;
				}

			} else {
				break; //queue is empty
			}
		}
		currentItem = null;

	}
	
	private void wakeUp() {
		synchronized(monitor) {
			monitor.notify();
		}
	}
	
	private void registerForegroundListener() {
		if (!foregroundListening) {
			App app = (App) App.getContext();
			AppForegroundListener listener = new ForegroundListener(this);				
			ActivityVisibility.addAppInForegroundListener(listener);
			foregroundListening = true;
		}
	}
	
	/**
	 * Must run on the thread holding lock, or unlock throws IllegalMonitorStateException;
	 * processPending calls it only after tryLock succeeded.
	 */
	private void releaseLock() {
		lock.unlock();
		setRunning(false);
		synchronized(lock) { //wake up the next waiting thread, if any
			lock.notify();
		}
	}

	ProcessResult processItem(QueuedNotification item) {
		ProcessResult result = ProcessResult.None;
		NotificationBuilder notification = item.getNotification();
		String key = notification.getNotificationId().getKey();
		Logger2.i(logTag, "Processing notification with id = " + key);
		// A stored response skips the view: the item's listener gets that button right away on
		// this thread, and the item counts as Processed.
		NotificationButton response = ResponseStores.findStoredResponse(notification);
		
		if (response == null) {
			result = showNotification(notification, item.getListener());								
		} else {
			DismissListener listener = item.getListener();
			if (listener != null) {
				listener.onNotificationDismissed(response);
			}
			result = ProcessResult.Processed;
		}
		return result;
	}

	/**
	 * Sets resumed and wakes a worker waiting on monitor, ending its wait the same way a dismissal
	 * does.
	 */
	void markNotified(String notificationKey) {
		resumed = true;
		wakeUp();
	}

	/**
	 * Clearing running ends processQueue after the current item; with true, the shown view is also
	 * closed.
	 */
	void stop(boolean dismissCurrent) {
		setRunning(false);
		if (dismissCurrent) {
			 dismissCurrent();
		}
	}

	/**
	 * Compares keys, so two builders with the same scope and name match; false while no item is
	 * being processed.
	 */
	boolean isCurrent(NotificationBuilder notification) {
		return (currentItem != null &&
				currentItem.getNotification().getNotificationId().getKey().equals(notification.getNotificationId().getKey()));
	}

	void dismissCurrent() {
		if (currentView != null) {
			NotificationsManager.getInstance().setPendingDialog(null);
			currentView.dismiss();
		}
	}
	
	void clearNotified(String notificationKey) {
		this.resumed = false;
	}

	boolean isNotified() {
		return resumed;
	}

	/**
	 * Waits at most 20 ms for the lock; when another thread already holds it, or the queue is
	 * empty, this call returns without processing anything.
	 */
	synchronized void processPending() {
		boolean acquired = false;
		try {
			acquired = lock.tryLock(20, TimeUnit.MILLISECONDS);
			if (acquired && !queue.isEmpty()) {
				processQueue();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (acquired)
				releaseLock();
		}

	}
}
