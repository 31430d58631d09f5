package com.sollevel.events;

/**
 * Base of the events from a paired wearable; the client tracker sends them to the wearable
 * analytics.
 */
public abstract class OMGearEvent extends OMEvent {
}
