package com.sollevel.events;

/**
 * Base of the events that carry connection analytics.
 */
public abstract class OMConnectionAnalyticsBaseEvent extends OMEvent {
}
