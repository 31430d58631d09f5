package com.sollevel.events;

/**
 * Base of the events about the user's account; the client tracker sends them to the account
 * analytics.
 */
public abstract class OMAccountEvent extends OMEvent {
}
