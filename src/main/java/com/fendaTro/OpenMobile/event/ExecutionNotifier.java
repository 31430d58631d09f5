/*
 * Callback given to synchronous actions; calling it wakes the queue thread waiting on the shared
 * monitor.
 */
package com.fendaTro.OpenMobile.event;

class ExecutionNotifier implements ActionCallback
{
	final ActionQueue queue;
	
	ExecutionNotifier(ActionQueue queue)
	{
		this.queue = queue;
	}
	
	@Override
	public void actionExecuted()
	{
		synchronized (queue.monitor)
		{
			queue.monitor.notify();
		}
	}
}
