package com.sollevel.events;

/**
 * Base of the travel preference events; the client tracker sends them to the travel preference
 * analytics.
 */
public abstract class OMTravelPreferenceEvent extends OMEvent {
}
