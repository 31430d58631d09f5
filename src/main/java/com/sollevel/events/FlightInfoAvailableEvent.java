package com.sollevel.events;

import com.sollevel.conn.util.flight.FlightInfo;

/**
 * Broadcast when an in-flight portal has reported the details of the flight.
 */
public class FlightInfoAvailableEvent extends OMEvent {
    private final FlightInfo flightInfo;

    public FlightInfoAvailableEvent(FlightInfo flightInfo) {
        this.flightInfo = flightInfo;
    }

    public FlightInfo getFlightInfo() {
        return flightInfo;
    }
}
