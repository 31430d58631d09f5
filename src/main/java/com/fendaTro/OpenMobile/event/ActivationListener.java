package com.fendaTro.OpenMobile.event;

import app.event.ActivationEvent;
import app.event.EventListener;
import app.launch.LaunchTrigger;

/**
 * Queues the actions configured for OnActivation each time an ActivationEvent arrives.
 */
class ActivationListener extends EventListener<ActivationEvent>
{
	final EventListenerRegistry registry;
	
	ActivationListener(EventListenerRegistry registry, Class<ActivationEvent> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(ActivationEvent event)
	{
		registry.forwardEvent(LaunchTrigger.OnActivation);
	}
}
