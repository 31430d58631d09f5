package com.sollevel.events;

/**
 * The connection entered (true) or left (false) the state in which Themis probes may run.
 */
public class OMProbeEligibleEvent extends OMEvent {
    private final boolean entered;

    public OMProbeEligibleEvent(boolean entered) {
        this.entered = entered;
    }

    public boolean isEntered() {
        return entered;
    }
}
