/*
 * Listens for DisconnectedEvent on the event bus and passes each one to the registry as the
 * OnDisconnected trigger, which queues that trigger's configured actions.
 */
package com.fendaTro.OpenMobile.event;

import app.event.DisconnectedEvent;
import app.event.EventListener;
import app.launch.LaunchTrigger;

class DisconnectedListener extends EventListener<DisconnectedEvent>
{
	final EventListenerRegistry registry;
	
	DisconnectedListener(EventListenerRegistry registry, Class<DisconnectedEvent> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(DisconnectedEvent event)
	{
		registry.forwardEvent(LaunchTrigger.OnDisconnected);
	}
}
