package com.sollevel.events;

/**
 * Asks the location provider for a fix. A provider answers with an OMLocationEvent; a forced
 * request asks it not to answer from its cache.
 */
public class OMLocationRequestEvent extends OMEvent {
    private final long interval;
    private final float distance;
    private final boolean singleUpdate;
    private boolean forceUpdate;

    public OMLocationRequestEvent(long interval, float distance, boolean singleUpdate) {
        this.interval = interval;
        this.distance = distance;
        this.singleUpdate = singleUpdate;
    }

    public float getDistance() {
        return distance;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
