package com.fendaTro.OpenMobile.event;

import app.core.events.ProvisionEventType;
import app.event.EventListener;
import app.launch.LaunchTrigger;

/**
 * Queues the actions configured for OnActivation each time a ProvisionEventType arrives.
 */
class ActivationListener extends EventListener<ProvisionEventType>
{
	final EventListenerRegistry registry;
	
	ActivationListener(EventListenerRegistry registry, Class<ProvisionEventType> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(ProvisionEventType event)
	{
		registry.forwardEvent(LaunchTrigger.OnActivation);
	}
}
