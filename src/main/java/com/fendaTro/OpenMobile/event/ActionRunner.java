/*
 * Runs one action on an executor thread with a null callback, ignoring its return value.
 */
package com.fendaTro.OpenMobile.event;

class ActionRunner implements Runnable
{
	final ActionQueue queue;
	final EventAction2 action;
	
	ActionRunner(ActionQueue queue, EventAction2 action)
	{
		this.queue = queue;
		this.action = action;
	}
	
	@Override
	public void run()
	{
		action.execute(null);
	}
}
