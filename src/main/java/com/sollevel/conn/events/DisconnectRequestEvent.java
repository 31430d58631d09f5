package com.sollevel.conn.events;

import app.core.connection.payload.NetworkPayload;
import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Asks the connection manager to disconnect from the network.
 */
public class DisconnectRequestEvent extends StateMachineEvent {

    public DisconnectRequestEvent(ConnectionMode connectionMode, WifiNetwork network) {
        super("DisconnectRequestEvent");
        payload = new NetworkPayload(network, connectionMode);
    }
}
