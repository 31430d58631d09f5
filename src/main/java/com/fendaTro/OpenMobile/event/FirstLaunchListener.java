/*
 * Listens for AppLaunchRequest and sends it through the registry's first-launch path, which queues
 * the OnAppFirstLaunch actions followed by a launch dispatch.
 */
package com.fendaTro.OpenMobile.event;

import app.event.AppLaunchRequest;
import app.event.EventListener;

class FirstLaunchListener extends EventListener<AppLaunchRequest>
{
	final EventListenerRegistry registry;

	FirstLaunchListener(EventListenerRegistry registry, Class<AppLaunchRequest> c)
	{
		super(c);
		this.registry = registry;
	}
	
	@Override
	public void onEvent(AppLaunchRequest event)
	{
		registry.handleFirstLaunchEvent();
	}
}
