package com.sollevel.events;

/**
 * A location provider of the device was turned on or off.
 */
public class OMLocationProviderChangedEvent extends OMEvent {
}
