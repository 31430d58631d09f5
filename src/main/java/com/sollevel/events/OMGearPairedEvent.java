package com.sollevel.events;

/**
 * Broadcast when the handheld is paired with a wearable.
 */
public class OMGearPairedEvent extends OMGearEvent {
}
