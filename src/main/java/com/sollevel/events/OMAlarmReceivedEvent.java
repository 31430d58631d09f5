package com.sollevel.events;

/**
 * The weekly credentials check alarm went off.
 */
public class OMAlarmReceivedEvent extends OMEvent {
}
