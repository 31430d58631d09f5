package com.sollevel.events;

/**
 * Broadcast when the stored entitlements, and so the combined network pack value, have changed.
 */
public class EntitlementUpdateEvent extends OMEvent {
}
