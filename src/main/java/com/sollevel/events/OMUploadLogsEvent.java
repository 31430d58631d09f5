package com.sollevel.events;

/**
 * Asks for the collected JSON logs to be uploaded (JsonLogManager uploads as the battery allows).
 * Carries no data.
 */
public class OMUploadLogsEvent extends OMEvent {
}
