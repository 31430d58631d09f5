/*
 * Attaches one listener per driving bus event type and routes each event to the single
 * EventActionsManager. Seven listeners call forwardEvent with their trigger. The first-launch
 * listener calls handleFirstLaunchEvent, so an AppLaunchEvent can follow those actions. The
 * listeners list records what was attached so it can be detached later.
 */
package com.fendaTro.OpenMobile.event;

import app.device.Logger2;
import app.event.AccountChangedEvent;
import app.event.AppLaunchRequest;
import app.event.AppStartupEvent;
import app.event.EventListener;
import app.event.ConnectedEvent;
import app.event.ConnectionFailureEvent;
import app.event.DisconnectedEvent;
import app.core.events.EventBus2;
import app.core.events.ProvisionEventType;
import app.event.SessionLimitEvent;
import app.launch.LaunchTrigger;

import java.util.ArrayList;
import java.util.List;

class EventListenerRegistry
{
	List<EventListener> listeners = new ArrayList<EventListener>();
	
	/**
	 * Enable event listeners
	 */
	void registerAll()
	{
		// Detaching first leaves each listener attached once, even when registerAll runs again.
		unregisterAll();
		
		Logger2.v("OM.EventActionsMgr.EventListeners", "Initializing all listeners for event actions manager...");
		registerListener(new FirstLaunchListener(this, AppLaunchRequest.class));
		registerListener(new ConnectedListener(this, ConnectedEvent.class));
		registerListener(new DisconnectedListener(this, DisconnectedEvent.class));
		registerListener(new AppStartupListener(this, AppStartupEvent.class));
		registerListener(new SessionLimitListener(this, SessionLimitEvent.class));
		registerListener(new AccountChangedListener(this, AccountChangedEvent.class));
		registerListener(new ConnectionFailureListener(this, ConnectionFailureEvent.class));		
		registerListener(new ActivationListener(this, ProvisionEventType.class));
	}
	
	void registerListener(EventListener listener)
	{
		if (listener == null)
			return;
		
		listeners.add(listener);
		EventBus2.getInstance().attachListener(listener);
	}

	/**
	 * Goes through getInstance, which waits on the class lock while init is still loading
	 * configuration.
	 */
	void forwardEvent(LaunchTrigger event)
	{
		EventActionsManager.getInstance().dispatch(event);
	}
	
	void unregisterAll()
	{
		for (EventListener listener : listeners)
			EventBus2.getInstance().detachListener(listener);
		
		listeners.clear();
	}
	
	/**
	 * Unlike forwardEvent, this path appends an EventDispatchAction after the OnAppFirstLaunch
	 * actions.
	 */
	protected void handleFirstLaunchEvent()
	{
		EventActionsManager.getInstance().dispatchFirstLaunch();
	}
}
