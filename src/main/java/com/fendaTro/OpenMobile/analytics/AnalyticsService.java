package com.fendaTro.OpenMobile.analytics;

import android.content.Context;

import analytics.ProfileChangeAnalyticHelper;
import analytics.ThemisAnalyticsHelper;
import app.core.analytics.AnalyticsConstants;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.EventService;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.Logger2;

import com.fendaTro.OpenMobile.clienttracker.ClientTrackerService;
import com.sollevel.events.OMActivationEvent;
import com.sollevel.events.OMClientIDReceivedEvent;
import com.sollevel.events.OMEvent;
import com.sollevel.events.OMReplaceProfileEvent;
import com.sollevel.events.OMThemisFalsePositiveResponseEvent;
import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.OMUpdateNetworkEvent;

/**
 * Starts the app's analytics: receives the profile and Themis events from the EventBus and routes
 * them to their helpers, and starts the ClientTrackerService for the other tracked events. Both
 * send to the same tracker.
 */
public class AnalyticsService extends EventService
{
	private static AnalyticsService instance = null;
	private Context context;
	private AnalyticsTracker tracker;

	private AnalyticsService()
	{
		super("AnalyticsService");
	}

	public static AnalyticsService getInstance()
	{
		if (instance == null)
			instance = new AnalyticsService();
		return instance;
	}

	/**
	 * Starts this service and the client tracker with the given context and tracker.
	 */
	public void initialize(Context context, AnalyticsTracker tracker)
	{
		this.context = context;
		this.tracker = tracker;
		super.start();
		ClientTrackerService.getInstance().initialize(context, tracker);
	}

	@Override
	protected void onEvent(OMEvent msg)
	{
		if (msg == null) return;
		// As in ClientTrackerService, a helper's exception is logged and goes no further.
		try {
			if (msg instanceof OMThemisFindAPResponseEvent ||
				msg instanceof OMThemisFalsePositiveResponseEvent ||
				msg instanceof OMThemisProbeEvent) {
				ThemisAnalyticsHelper.getInstance(context, tracker).handleEvent(msg);
			} else if (msg instanceof OMUpdateNetworkEvent ||
				       msg instanceof OMReplaceProfileEvent ||
				       msg instanceof OMActivationEvent ||
				       msg instanceof OMClientIDReceivedEvent) {
				ProfileChangeAnalyticHelper.getInstance(context, tracker).handleEvent(msg);
			}
		} catch (Exception ex) {
			Logger2.e(AnalyticsConstants.TAG, ex.getMessage());
		}
	}

	@Override
	protected void registerReceivers()
	{
		EventSubscriber<OMEvent> forwarder = new ForwardingSubscriber();
		EventBus.getInstance().subscribe(OMThemisFindAPResponseEvent.class, forwarder);
		EventBus.getInstance().subscribe(OMThemisFalsePositiveResponseEvent.class, forwarder);
		EventBus.getInstance().subscribe(OMThemisProbeEvent.class, forwarder);
		EventBus.getInstance().subscribe(OMUpdateNetworkEvent.class, forwarder);
		EventBus.getInstance().subscribe(OMReplaceProfileEvent.class, forwarder);
		EventBus.getInstance().subscribe(OMActivationEvent.class, forwarder);
		EventBus.getInstance().subscribe(OMClientIDReceivedEvent.class, forwarder);
	}

	/**
	 * Forwards every event it receives to postEvent; the routing is done in onEvent.
	 */
	private class ForwardingSubscriber extends EventSubscriber<OMEvent>
	{
		@Override
		public void onEvent(final OMEvent event)
		{
			postEvent(event);
		}
	}
}
