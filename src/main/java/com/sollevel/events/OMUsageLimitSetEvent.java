package com.sollevel.events;

/**
 * Broadcast when the user saved a mobile data limit, in the unit the user chose.
 */
public class OMUsageLimitSetEvent extends OMUsageLimitEvent {
    private final float mdsLimit;

    public OMUsageLimitSetEvent(float mdsLimit) {
        this.mdsLimit = mdsLimit;
    }

    public float getMDSLimit() {
        return mdsLimit;
    }
}
