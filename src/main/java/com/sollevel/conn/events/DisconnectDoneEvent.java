package com.sollevel.conn.events;

import app.core.connection.payload.NetworkPayload;
import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The connection attempt or session on the network has ended.
 */
public class DisconnectDoneEvent extends StateMachineEvent {

    public DisconnectDoneEvent(ConnectionMode connectionMode, WifiNetwork network) {
        super("DisconnectDoneEvent");
        payload = new NetworkPayload(network, connectionMode);
    }
}
