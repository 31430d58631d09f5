/*
 * Listens for ConnectedEvent on the event bus and passes each one to the registry as the
 * OnConnected trigger, which queues its configured actions.
 */
package com.fendaTro.OpenMobile.event;

import app.event.ConnectedEvent;
import app.event.EventListener;
import app.launch.LaunchTrigger;

class ConnectedListener extends EventListener<ConnectedEvent>
{
	final EventListenerRegistry registry;
	
	ConnectedListener(EventListenerRegistry registry, Class<ConnectedEvent> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(ConnectedEvent event)
	{
		registry.forwardEvent(LaunchTrigger.OnConnected);
	}
}
