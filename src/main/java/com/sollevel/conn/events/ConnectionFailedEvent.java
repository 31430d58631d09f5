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
        this(reason, connectionMode, network, credFromApi, reason.getFailureCode());
    }

    /**
     * A failure reported with a code of its own, such as the result code of a failed login.
     */
    public ConnectionFailedEvent(ConnectionFailureReason reason, ConnectionMode connectionMode, WifiNetwork network, boolean credFromApi,
            int failureCode) {
        super("ConnectionFailedEvent");
        payload = new AssociationFailurePayload(reason, connectionMode, network, credFromApi, failureCode);
    }
}
