/*
 * Runs as a singleton EventService that subscribes to analytics-relevant events on the EventBus
 * and forwards each one through the base class's postEvent. Its onEvent routes each event by type
 * to one of seven analytics helper singletons. The Context and AnalyticsTracker given to
 * initialize are handed to those helpers, and each helper keeps whichever tracker it sees on its
 * first use. initialize must therefore run before events are handled; it stores both values and
 * then starts the service.
 */
package com.fendaTro.OpenMobile.clienttracker;

import android.content.Context;

import app.core.analytics.AnalyticsConstants;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.EventService;
import app.device.Logger2;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;

import com.fendaTro.OpenMobile.analytics.AccountAnalyticsHelper;
import com.fendaTro.OpenMobile.analytics.AppLaunchAnalyticsHelper;
import com.fendaTro.OpenMobile.analytics.FalsePositiveAnalyticsHelper;
import com.fendaTro.OpenMobile.analytics.TravelPreferenceAnalyticsHelper;
import com.fendaTro.OpenMobile.analytics.UiAnalyticsHelper;
import com.fendaTro.OpenMobile.analytics.UsageAnalyticsHelper;
import com.fendaTro.OpenMobile.analytics.WearableAnalyticsHelper;

import com.sollevel.events.OMAccountChangeEvent;
import com.sollevel.events.OMAccountEvent;
import com.sollevel.events.OMActivityEvent;
import com.sollevel.events.OMAppLaunchedEvent;
import com.sollevel.events.OMAuthCheckedEvent;
import com.sollevel.events.OMButtonTappedEvent;
import com.sollevel.events.OMDomainATUsernameEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMFalsePositiveActionEvent;
import com.sollevel.events.OMGearEvent;
import com.sollevel.events.OMGearNetworkConnectEvent;
import com.sollevel.events.OMGearNetworkNotifyEvent;
import com.sollevel.events.OMGearPairedEvent;
import com.sollevel.events.OMManualNetworkChangeEvent;
import com.sollevel.events.OMPreferenceCheckedEvent;
import com.sollevel.events.OMTakeATourViewedEvent;
import com.sollevel.events.OMTravelPreferenceEvent;
import com.sollevel.events.OMTravelPreferenceHomeCountryRegionsSelectedEvent;
import com.sollevel.events.OMTravelPreferenceRegionDownloadedEvent;
import com.sollevel.events.OMUsageLimitEvent;
import com.sollevel.events.OMUsageLimitReachedEvent;
import com.sollevel.events.OMUsageLimitSetEvent;
import com.sollevel.events.OMVisibleWifiNetworksEvent;

public class ClientTrackerService extends EventService
{
	/**
	 * Created lazily by getInstance; there is one service for the whole process.
	 */
	private static ClientTrackerService instance = null;
	private Context context;
	private AnalyticsTracker sender;
	
	/**
	 * The name passed here identifies this service to the EventService base.
	 */
	private ClientTrackerService() {
        super("ClientTrackerService");
    }
	 
	/**
	 * Construction needs no Context, so the object can be fetched before initialize supplies one.
	 */
	public static ClientTrackerService getInstance()
	{
		if (instance == null)
			instance = new ClientTrackerService();
		return instance;
	}

	// initialize this service with the given context and tracker, then start it
	public void initialize(Context context, AnalyticsTracker sender)
	{
		// Both fields are set before start, so anything that start sets running already sees a
		// non-null context and tracker.
		this.context = context;
		this.sender = sender;
		super.start();
	}
	
	/**
	 * Picks the helper through the first instanceof test that matches, so branch order decides the
	 * route if one listed type extends another. An event that matches no branch is dropped without
	 * logging.
	 */
	@Override
    protected void onEvent(OMEvent msg)
    {
		// A null event is ignored before any type test.
		if (msg == null) return;
		// Any exception from a helper is caught here, and only its message is logged, so it does
		// not propagate out of onEvent.
		try {
			if (msg instanceof  OMFalsePositiveActionEvent) {
				FalsePositiveAnalyticsHelper.getInstance(sender).handleEvent(msg);
			} else if (msg instanceof  OMAppLaunchedEvent) {
				AppLaunchAnalyticsHelper.getInstance(sender).handleEvent(msg);
			} else if (msg instanceof  OMAccountEvent) {
				// The account and UI helpers also receive the Context, but only the value from
				// their first call is kept.
				AccountAnalyticsHelper.getInstance(this.context, sender).handleEvent(msg);
			} else if (msg instanceof OMTakeATourViewedEvent ||
				       msg instanceof OMButtonTappedEvent ||
				       msg instanceof OMPreferenceCheckedEvent ||
				       msg instanceof OMActivityEvent ||
				       msg instanceof OMVisibleWifiNetworksEvent) {
				// Five unrelated event types all go to the UI helper, which makes its own type
				// checks.
				UiAnalyticsHelper.getInstance(this.context, sender).handleEvent(msg);
			} else if (msg instanceof  OMUsageLimitEvent) {
			    // One branch covers the usage-limit base type; the reached and set events
			    // registered below are told apart by the helper.
			    UsageAnalyticsHelper.getInstance(sender).handleEvent(msg);
            }  else if (msg instanceof OMTravelPreferenceEvent) {
				TravelPreferenceAnalyticsHelper.getInstance(sender).handleEvent(msg);
			} else if (msg instanceof OMGearEvent) {
				WearableAnalyticsHelper.getInstance(sender).handleEvent(msg);
			}
		} catch (Exception ex) {
			// Logs under the shared analytics tag with the message only; no stack trace is kept,
			// and the message may be null.
			Logger2.e(AnalyticsConstants.TAG, ex.getMessage());
		}
    }

	/**
	 * Registers one subscriber for each concrete event class. A new event type needs both a
	 * subscription here and a matching branch in onEvent before it reaches a helper.
	 */
	@Override
	protected void registerReceivers()
	{
		// subscribe to the set of Events tracked by this service..
		EventBus.getInstance().subscribe(OMAccountChangeEvent.class, new AccountChangeSubscriber());
		EventBus.getInstance().subscribe(OMActivityEvent.class, new ActivitySubscriber());
		EventBus.getInstance().subscribe(OMAppLaunchedEvent.class, new AppLaunchedSubscriber());
		EventBus.getInstance().subscribe(OMAuthCheckedEvent.class, new AuthCheckedSubscriber());
		EventBus.getInstance().subscribe(OMButtonTappedEvent.class, new ButtonTappedSubscriber());
		EventBus.getInstance().subscribe(OMDomainATUsernameEvent.class, new DomainUsernameSubscriber());
		EventBus.getInstance().subscribe(OMFalsePositiveActionEvent.class, new FalsePositiveSubscriber());
		EventBus.getInstance().subscribe(OMManualNetworkChangeEvent.class, new ManualNetworkChangeSubscriber());
		EventBus.getInstance().subscribe(OMPreferenceCheckedEvent.class, new PreferenceCheckedSubscriber());
		EventBus.getInstance().subscribe(OMTakeATourViewedEvent.class, new TakeATourViewedSubscriber());
		EventBus.getInstance().subscribe(OMUsageLimitReachedEvent.class, new UsageLimitReachedSubscriber());
		EventBus.getInstance().subscribe(OMUsageLimitSetEvent.class, new UsageLimitSetSubscriber());
		EventBus.getInstance().subscribe(OMVisibleWifiNetworksEvent.class, new VisibleWifiNetworksSubscriber());
		EventBus.getInstance().subscribe(OMGearPairedEvent.class, new GearPairedSubscriber());
		EventBus.getInstance().subscribe(OMGearNetworkNotifyEvent.class, new GearNetworkNotifySubscriber());
		EventBus.getInstance().subscribe(OMGearNetworkConnectEvent.class, new GearNetworkConnectSubscriber());
		EventBus.getInstance().subscribe(OMTravelPreferenceHomeCountryRegionsSelectedEvent.class, new TravelPreferenceCountrySubscriber());
		EventBus.getInstance().subscribe(OMTravelPreferenceRegionDownloadedEvent.class, new TravelRegionDownloadedSubscriber());

	}

	/**
	 * Every inner subscriber works the same way: it hands its event to postEvent of the base
	 * service and does no work of its own.
	 */
	private class AccountChangeSubscriber extends EventSubscriber<OMAccountChangeEvent>
    {
    	@Override
    	public void onEvent(final OMAccountChangeEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class ActivitySubscriber extends EventSubscriber<OMActivityEvent>
    {
    	@Override
    	public void onEvent(final OMActivityEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class AppLaunchedSubscriber extends EventSubscriber<OMAppLaunchedEvent>
    {
    	@Override
    	public void onEvent(final OMAppLaunchedEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class AuthCheckedSubscriber extends EventSubscriber<OMAuthCheckedEvent>
    {
    	@Override
    	public void onEvent(final OMAuthCheckedEvent event)
    	{
    		postEvent(event);
    	}
    }
		
	private class PreferenceCheckedSubscriber extends EventSubscriber<OMPreferenceCheckedEvent>
    {
    	@Override
    	public void onEvent(final OMPreferenceCheckedEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class ButtonTappedSubscriber extends EventSubscriber<OMButtonTappedEvent>
    {
    	@Override
    	public void onEvent(final OMButtonTappedEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class DomainUsernameSubscriber extends EventSubscriber<OMDomainATUsernameEvent>
    {
    	@Override
    	public void onEvent(final OMDomainATUsernameEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class FalsePositiveSubscriber extends EventSubscriber<OMFalsePositiveActionEvent>
    {
    	@Override
    	public void onEvent(final OMFalsePositiveActionEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class ManualNetworkChangeSubscriber extends EventSubscriber<OMManualNetworkChangeEvent>
    {
    	@Override
    	public void onEvent(final OMManualNetworkChangeEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class TakeATourViewedSubscriber extends EventSubscriber<OMTakeATourViewedEvent>
    {
    	@Override
    	public void onEvent(final OMTakeATourViewedEvent event)
    	{
    		postEvent(event);
    	}
    }
	
	private class UsageLimitReachedSubscriber extends EventSubscriber<OMUsageLimitReachedEvent>
    {
    	@Override
    	public void onEvent(final OMUsageLimitReachedEvent event)
    	{
			postEvent(event);
    	}
    }
	
	private class UsageLimitSetSubscriber extends EventSubscriber<OMUsageLimitSetEvent>
    {
    	@Override
    	public void onEvent(final OMUsageLimitSetEvent event)
    	{
			postEvent(event);
    	}
    }
	
	private class VisibleWifiNetworksSubscriber extends EventSubscriber<OMVisibleWifiNetworksEvent>
    {
    	@Override
    	public void onEvent(final OMVisibleWifiNetworksEvent event)
    	{
			postEvent(event);
    	}
    }

	/**
	 * The three gear subscribers register distinct event classes but forward in the same way as
	 * the others.
	 */
	private class GearPairedSubscriber extends EventSubscriber<OMGearPairedEvent>
	{
		@Override
		public void onEvent(final OMGearPairedEvent event)
		{
			postEvent(event);
		}
	}

	private class GearNetworkNotifySubscriber extends EventSubscriber<OMGearNetworkNotifyEvent>
	{
		@Override
		public void onEvent(final OMGearNetworkNotifyEvent event)
		{
			postEvent(event);
		}
	}

	private class GearNetworkConnectSubscriber extends EventSubscriber<OMGearNetworkConnectEvent>
	{
		@Override
		public void onEvent(final OMGearNetworkConnectEvent event)
		{
			postEvent(event);
		}
	}

	private class TravelPreferenceCountrySubscriber extends EventSubscriber<OMTravelPreferenceHomeCountryRegionsSelectedEvent>
	{
		@Override
		public void onEvent(final OMTravelPreferenceHomeCountryRegionsSelectedEvent event)
		{
			postEvent(event);
		}
	}

	private class TravelRegionDownloadedSubscriber extends EventSubscriber<OMTravelPreferenceRegionDownloadedEvent>
	{
		@Override
		public void onEvent(final OMTravelPreferenceRegionDownloadedEvent event)
		{
			postEvent(event);
		}
	}
}
