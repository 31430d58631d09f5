package com.sollevel.events;

/**
 * A Themis probe of the current network started.
 */
public class OMThemisProbeStarted extends OMEvent {

    public OMThemisProbeStarted() {
    }
}
