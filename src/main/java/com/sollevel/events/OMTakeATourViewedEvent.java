package com.sollevel.events;

/**
 * The user viewed a page (1 to 5) of the tour.
 */
public class OMTakeATourViewedEvent extends OMEvent {
    private final int pageViewed;

    public OMTakeATourViewedEvent(int pageViewed) {
        this.pageViewed = pageViewed;
    }

    public int getPageViewed() {
        return pageViewed;
    }
}
