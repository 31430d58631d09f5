package app.core.connection.wifi.inherit;

import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.Payload;

/**
 * A connection the system started by itself, which the connection manager takes over.
 */
public class InheritedConnectionPayload extends Payload {

    private final WifiNetwork wifiNetwork;

    public InheritedConnectionPayload(WifiNetwork wifiNetwork) {
        this.wifiNetwork = wifiNetwork;
    }

    public WifiNetwork getWifiNetwork() {
        return wifiNetwork;
    }
}
