/*
 * Pairs a ConnectionAnalyticsType with an Accumulator in an OMConnectionAnalyticsBaseEvent; both
 * fields are final and set only by the constructor.
 */
package com.sollevel.events;

import app.core.accumulator.Accumulator;

/**
 * Carries an accumulator along with the type of connection analytics.
 */
public class OMConnectionAnalyticsEvent extends OMConnectionAnalyticsBaseEvent {

    /**
     * INR and FHIS are the two kinds this event can carry.
     */
    public enum ConnectionAnalyticsType {
        INR,
        FHIS;
    }

    private final ConnectionAnalyticsType type;
    private final Accumulator accumulator;

    public OMConnectionAnalyticsEvent(ConnectionAnalyticsType type,
                                      Accumulator accumulator) {
        this.type = type;
        this.accumulator = accumulator;
    }

}
