/*
 * Reports usage-limit events to an AnalyticsTracker: setting a limit sends a custom dimension
 * together with an event, and reaching the limit sends a plain event. A single lazily created
 * instance keeps the tracker from its first creation, and every event carries the value 1.
 */
package com.fendaTro.OpenMobile.analytics;

import analytics.AnalyticsEventHandler;
import app.device.Logger2;
import app.core.analytics.AnalyticsCategory;
import app.core.analytics.AnalyticsTracker;
import app.core.analytics.CustomDimension;

import com.sollevel.events.OMEvent;
import com.sollevel.events.OMUsageLimitReachedEvent;
import com.sollevel.events.OMUsageLimitSetEvent;

/**
 * This class sends analytics based on Usage Limit Set/Reached events
 */
public class UsageAnalyticsHelper implements AnalyticsEventHandler
{
    private AnalyticsTracker tracker;

    private static UsageAnalyticsHelper instance = null;

    /**
     * Value attached to every usage event; nothing here changes it from 1.
     */
    private long eventValue = 1;

    private UsageAnalyticsHelper(AnalyticsTracker tracker)
    {
        this.tracker = tracker;
    }

    /**
     * Later calls return the first instance and do not use their tracker argument.
     */
    public static UsageAnalyticsHelper getInstance(AnalyticsTracker tracker)
    {
        if (instance == null)
        {
            instance = new UsageAnalyticsHelper(tracker);
        }

        return instance;
    }

    @Override
    public void handleEvent(OMEvent event)
    {
        if (event instanceof OMUsageLimitSetEvent)
        {
            handleUsageLimitSet((OMUsageLimitSetEvent) event);
        }
        else if (event instanceof OMUsageLimitReachedEvent)
        {
            handleUsageLimitReached((OMUsageLimitReachedEvent) event);
        }
    }

    /**
     * The float limit becomes text through String.valueOf, so a limit of 500 is sent as 500.0,
     * both as the dimension value and as the event label; the category here is the enum text
     * without lowercasing.
     */
    private void handleUsageLimitSet(OMUsageLimitSetEvent event)
    {
        float mdsLimit = event.getMDSLimit();
        Logger2.d("OM.UsageAnalyticHelper", "sending analytics " +
                                           "Usage limit is set - limit = ", mdsLimit);

        tracker.sendCustomDimensionWithEvent(CustomDimension.Usage_Limit.index(),
                                             String.valueOf(mdsLimit),
                                             AnalyticsCategory.USAGE_LIMIT.toString(),
                                             "Usage_Limit_Set",
                                             String.valueOf(mdsLimit),
                                             eventValue);
    }

    /**
     * The label is always the fixed text true; the event carries no limit value.
     */
    private void handleUsageLimitReached(OMUsageLimitReachedEvent event)
    {
        Logger2.d("OM.UsageAnalyticHelper", "sending analytics  Usage limit has been reached");

        String category = AnalyticsCategory.USAGE_LIMIT.toString().toLowerCase();
        String action   = "Usage_Limit_Reached";
        String label    = "true";
        long   value    = eventValue;

        tracker.sendEvent(category, action, label, value);
    }
}
