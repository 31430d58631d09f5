package com.fendaTro.OpenMobile.event;

import app.device.Logger2;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

/**
 * FIFO of pending actions. Each enqueue starts a worker, and only the worker holding the lock
 * drains the queue.
 */
class ActionQueue
{
	private ExecutorService executor = Executors.newCachedThreadPool();

	private LinkedList<EventAction2> pendingActions = new LinkedList<EventAction2>();
	
	Object monitor = new Object();
	ReentrantLock lock = new ReentrantLock();
	
	final void processQueue() throws InterruptedException
	{
		EventAction2 action;
		while ((action = pollAction()) != null)
		{

			Logger2.i("OM.EventActionsMgr.Executor", new Object[] { "Executing action: " + action.toString() });
			if (action.isSynchronous())
				runSync(action);
			else
				runAsync(action);
		}
	}
	
	private EventAction2 pollAction()
	{
		synchronized (pendingActions)
		{
			return pendingActions.poll();
		}
	}
	
	/**
	 * The monitor is held while execute runs. A notifier called from another thread therefore
	 * blocks until wait() releases the monitor, and its notify cannot come too early.
	 */
	private void runSync(EventAction2 action) throws InterruptedException
	{
		// Acquire the monitor, then check with the action whether it guarantees a notifier call.
		synchronized (monitor)
		{
			if (!action.execute(new ExecutionNotifier(this)))
			{
				// Only wait for a notification if a notifier is later called. Else, no wait.
				monitor.wait();
			}
		}
	}
	
	private void startWorker()
	{
		executor.execute(new QueueRunner(this));
	}

	void runAsync(final EventAction2 action)
	{
		executor.execute(new ActionRunner(this, action));
	}
	
	/**
	 * Null entries are skipped. A worker is started even when nothing was added.
	 */
	void enqueue(List<EventAction2> actions)
	{
		// Add all actions to the queue
		synchronized (pendingActions)
		{
			for (EventAction2 a : actions)
			{
				if (a == null)
					continue;
				
				pendingActions.add(a);
			}
		}

		startWorker();
	}
}
