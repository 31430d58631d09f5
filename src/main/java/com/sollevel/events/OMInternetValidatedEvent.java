package com.sollevel.events;

import app.types.TransportType;

/**
 * Event posted when internet access has been validated on a transport.
 */
public class OMInternetValidatedEvent extends OMEvent {
    /**
     * Final, so the transport type cannot change after construction.
     */
    private final TransportType transportType;

    public OMInternetValidatedEvent(TransportType transportType) {
        this.transportType = transportType;
    }

    public TransportType getTransportType() {
        return this.transportType;
    }
}
