package app.core.connection.payload;

import app.core.model.ConnectionMode;

import com.sollevel.statemachine.Payload;

import connection.ConnectionRecord;

/**
 * Payload naming the network an event is about and the mode of the connection attempt.
 */
public class NetworkPayload extends Payload {

    private final ConnectionRecord network;
    private final ConnectionMode connectionMode;

    public NetworkPayload(ConnectionRecord network, ConnectionMode connectionMode) {
        this.network = network;
        this.connectionMode = connectionMode;
    }

    public ConnectionRecord getNetwork() {
        return network;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }
}
