package com.sollevel.events;

/**
 * The ACA account of this device was suspended.
 */
public class OMAcaSuspendedEvent extends OMEvent {

    public OMAcaSuspendedEvent() {
    }
}
