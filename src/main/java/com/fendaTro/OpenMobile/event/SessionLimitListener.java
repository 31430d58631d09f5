/*
 * Listens for SessionLimitEvent on the event bus and passes each one to the registry as the
 * OnSessionLimitReached trigger, which queues its configured actions.
 */
package com.fendaTro.OpenMobile.event;

import app.event.EventListener;
import app.event.SessionLimitEvent;
import app.launch.LaunchTrigger;

class SessionLimitListener extends EventListener<SessionLimitEvent>
{
	final EventListenerRegistry registry;

	SessionLimitListener(EventListenerRegistry registry, Class<SessionLimitEvent> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(SessionLimitEvent event)
	{
		registry.forwardEvent(LaunchTrigger.OnSessionLimitReached);
	}
}
