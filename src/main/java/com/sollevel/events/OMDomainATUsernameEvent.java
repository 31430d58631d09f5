package com.sollevel.events;

/**
 * Broadcast when the user enters a username that holds a domain ("user@domain").
 */
public class OMDomainATUsernameEvent extends OMAccountEvent {
}
