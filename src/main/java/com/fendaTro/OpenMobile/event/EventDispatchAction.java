/*
 * Synchronous final step of the first-launch actions: when the queue reaches it, it posts an
 * AppLaunchEvent on the bus unless any action in that list reports aborted.
 */
package com.fendaTro.OpenMobile.event;

import app.core.events.AppLaunchEvent;
import app.core.events.EventBus2;

import java.util.List;

class EventDispatchAction implements EventAction2
{
	final EventActionsManager manager;
	final List actions;

	EventDispatchAction(EventActionsManager manager, List actions)
	{
		this.manager = manager;
		this.actions = actions;
	}

	@Override
	public boolean isSynchronous()
	{
		return true;
	}

	@Override
	public boolean isAborted()
	{
		return false;
	}

	@Override
	public boolean execute(ActionCallback callback)
	{
		// The list includes this action too, but it always reports not aborted.
		if (!manager.anyAborted(actions))
			EventBus2.getInstance().dispatchEvent(new AppLaunchEvent(), 4);
		return true;
	}
}
