package com.sollevel.events;

/**
 * Asks Demeter to write a heartbeat record now; sent when the heartbeat job or alarm fires.
 */
public class OMHeartBeatRecordEvent extends OMEvent {
}
