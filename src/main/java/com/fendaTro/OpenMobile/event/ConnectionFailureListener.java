package com.fendaTro.OpenMobile.event;

import app.event.ConnectionFailureEvent;
import app.event.EventListener;
import app.launch.LaunchTrigger;

/**
 * Stores the failed network before dispatching, so the queued failure actions can read it through
 * getCallback while it is still reachable.
 */
class ConnectionFailureListener extends EventListener<ConnectionFailureEvent>
{
	final EventListenerRegistry registry;
	ConnectionFailureListener(EventListenerRegistry registry, Class<ConnectionFailureEvent> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(ConnectionFailureEvent event)
	{
		// Save a weak reference to the failed network in the
		// event manager.
		EventActionsManager.getInstance().setCallback(event.getNetwork());
		
		// Dispatch failover actions
		registry.forwardEvent(LaunchTrigger.OnConnectionFailure);
	}
}
