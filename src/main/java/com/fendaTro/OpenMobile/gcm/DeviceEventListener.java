/*
 * Forwards each network-change event to the owning manager's register(), which re-registers only
 * when its failure retry window allows.
 */
package com.fendaTro.OpenMobile.gcm;

import app.event.EventListener;
import app.core.events.NetworkChangeEvent;

class DeviceEventListener extends EventListener<NetworkChangeEvent>{

	final GcmRegistrationManager owner;
	DeviceEventListener(GcmRegistrationManager owner, Class<NetworkChangeEvent> eventClass){
		super(eventClass);
		this.owner = owner;
	}
	@Override
	public void onEvent(NetworkChangeEvent event) {
    	owner.register();
	}

	
	
}
