/*
 * Drains the action queue on an executor thread while holding the queue's lock, so at most one
 * runner processes actions at a time.
 */
package com.fendaTro.OpenMobile.event;

import app.device.Logger2;

import java.util.concurrent.TimeUnit;

class QueueRunner implements Runnable
{
	final ActionQueue queue;
	
	QueueRunner(ActionQueue queue)
	{
		this.queue = queue;
	}
	
	@Override
	public void run()
	{
		boolean hasLock = false;
		try
		{
			// A runner that cannot get the lock within 20 ms exits, leaving new actions to the
			// holder's poll loop.
			hasLock = queue.lock.tryLock(20, TimeUnit.MILLISECONDS);
			if (hasLock)
				queue.processQueue();
		}
		catch (InterruptedException e)
		{
			Logger2.i("OM.EventActionsMgr.Executor",
					new Object[] { "Exception occurred while processing queued actions... " + e.toString() });
			e.printStackTrace();
		}
		finally
		{
			if (hasLock)
				queue.lock.unlock();
		}
	}
}
