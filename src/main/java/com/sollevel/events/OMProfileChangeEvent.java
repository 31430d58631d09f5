package com.sollevel.events;

/**
 * Base of the events that report a change of the device's profile.
 */
public abstract class OMProfileChangeEvent extends OMEvent {
}
