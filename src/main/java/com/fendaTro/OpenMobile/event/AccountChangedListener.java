/*
 * Listens for AccountChangedEvent on the event bus and hands each one to the registry as the
 * OnAccountChanged trigger, which queues that trigger's configured actions.
 */
package com.fendaTro.OpenMobile.event;

import app.event.AccountChangedEvent;
import app.event.EventListener;
import app.launch.LaunchTrigger;

class AccountChangedListener extends EventListener<AccountChangedEvent>
{
	final EventListenerRegistry registry;

	AccountChangedListener(EventListenerRegistry registry, Class<AccountChangedEvent> c)
	{
		super(c);
		this.registry = registry;
	}

	@Override
	public void onEvent(AccountChangedEvent event)
	{
		registry.forwardEvent(LaunchTrigger.OnAccountChanged);
	}
}
