/*
 * Mirrors OMConnectionProgressEvent: a field-less OMConnectionEvent subclass whose constructor
 * forwards all eight arguments unchanged, so the two events differ only by class.
 */
package com.sollevel.events;

import app.core.accumulator.Accumulator;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;

import connection.ConnectionRecord;

public class OMConnectionResultEvent extends OMConnectionEvent {
    public OMConnectionResultEvent(ConnectionStatus status, ConnectionRecord network,
                                   ConnectionMode connectionMode, int result,
                                   Accumulator accumulator, String currentSessionId,
                                   String baseSessionId, Object extras) {
        // The int result becomes the parent's statusCode.
        super(status, network, connectionMode, result, accumulator, currentSessionId, baseSessionId, extras);
    }
}
