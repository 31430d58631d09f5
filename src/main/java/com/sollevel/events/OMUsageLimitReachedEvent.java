package com.sollevel.events;

/**
 * Broadcast when the mobile data usage reached the limit.
 */
public class OMUsageLimitReachedEvent extends OMUsageLimitEvent {
}
