package app.core.connection.payload;

import app.core.model.ConnectionMode;
import app.wifi.manager.WifiNetwork;

import connection.Credentials;

/**
 * A request to connect to a network with the given credentials.
 */
public class ConnectionRequestPayload extends NetworkPayload {

    private final Credentials credentials;

    public ConnectionRequestPayload(WifiNetwork network, ConnectionMode connectionMode, Credentials credentials) {
        super(network, connectionMode);
        this.credentials = credentials;
    }

    public Credentials getCredentials() {
        return credentials;
    }
}
