package com.sollevel.conn.events;

import app.core.connection.payload.AssociationFailurePayload;
import app.core.model.ConnectionFailureReason;
import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * A connection attempt failed before the network was usable.
 */
public class ConnectionFailedEvent extends StateMachineEvent {

    public ConnectionFailedEvent(ConnectionFailureReason reason, ConnectionMode connectionMode, WifiNetwork network) {
        this(reason, connectionMode, network, false);
    }

    public ConnectionFailedEvent(ConnectionFailureReason reason, ConnectionMode connectionMode, WifiNetwork network, boolean credFromApi) {
        super("ConnectionFailedEvent");
        payload = new AssociationFailurePayload(reason, connectionMode, network, credFromApi);
    }
}
