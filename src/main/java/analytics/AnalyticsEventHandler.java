package analytics;

import com.sollevel.events.OMEvent;

/**
 * An analytics helper: turns the events it knows into tracker hits and ignores the others.
 */
public interface AnalyticsEventHandler
{
    void handleEvent( OMEvent event );
}
