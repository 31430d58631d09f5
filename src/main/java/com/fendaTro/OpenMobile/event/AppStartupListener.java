/*
 * Listens for AppStartupEvent on the event bus and passes each one to the registry as the
 * OnAppStartup trigger, which queues its configured actions.
 */
package com.fendaTro.OpenMobile.event;

import app.event.AppStartupEvent;
import app.event.EventListener;
import app.launch.LaunchTrigger;

class AppStartupListener extends EventListener<AppStartupEvent>
{
	final EventListenerRegistry registry;

	AppStartupListener(EventListenerRegistry registry, Class<AppStartupEvent> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(AppStartupEvent event)
	{
		registry.forwardEvent(LaunchTrigger.OnAppStartup);
	}
}
