/*
 * Passes every provisioning event to the owning manager's register(), which applies the same
 * retry-window check as the other triggers.
 */
package com.fendaTro.OpenMobile.gcm;

import app.event.EventListener;
import app.core.events.ProvisionEventType;

class PlatformEventListener extends EventListener<ProvisionEventType> {

	final GcmRegistrationManager owner;
	
	PlatformEventListener(GcmRegistrationManager owner, Class<ProvisionEventType> eventClass) {
		super(eventClass);
		this.owner = owner;
	}

	@Override
	public void onEvent(ProvisionEventType event) {
		owner.register();
	}

}
