package com.sollevel.events;

/**
 * Base of the usage limit events; the client tracker sends them to the usage analytics.
 */
public abstract class OMUsageLimitEvent extends OMEvent {
}
