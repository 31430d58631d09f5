package app.event;

import app.wifi.manager.WifiNetwork;

/**
 * Dispatched on EventBus2 when a connection to a network failed; starts the OnConnectionFailure
 * event actions, which may act on the failed network.
 */
public class ConnectionFailureEvent {
    private final WifiNetwork network;

    public ConnectionFailureEvent(WifiNetwork network) {
        this.network = network;
    }

    public WifiNetwork getNetwork() {
        return network;
    }
}
