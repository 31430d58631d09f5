/*
 * Calls the owning manager's register() on every app-launch event, so each launch can start a
 * registration once the retry window allows it.
 */
package com.fendaTro.OpenMobile.gcm;

import app.core.events.AppLaunchEvent;
import app.event.EventListener;

class ServiceEventListener extends EventListener<AppLaunchEvent>{
	final GcmRegistrationManager owner;
	ServiceEventListener(GcmRegistrationManager owner, Class<AppLaunchEvent> eventClass){
		super(eventClass);
		this.owner = owner;
	}


	@Override
	public void onEvent(AppLaunchEvent event)

	{
		owner.register();
	}
	
}
