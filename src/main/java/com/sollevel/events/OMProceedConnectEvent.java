package com.sollevel.events;

import app.wifi.manager.WifiNetwork;
import app.core.model.ConnectionMode;

/**
 * This event asks to proceed with connecting to a given network
 */

public class OMProceedConnectEvent extends OMEvent {
	
    /**
     * Both fields are final and set only here, so the network and the connection mode cannot
     * change after the event is created.
     */
    private final WifiNetwork wifiNetwork;
    private final ConnectionMode connectionMode;
    
    /**
     * Constructor for Connect Operation
     * @param wifiNetwork network to connect on
     * @param connectionMode connection type to use
     */
    public OMProceedConnectEvent(WifiNetwork wifiNetwork, ConnectionMode connectionMode) {
        this.wifiNetwork = wifiNetwork;
        this.connectionMode = connectionMode;
    }

    public ConnectionMode getConnectionMode() {
        return this.connectionMode;
    }

    public WifiNetwork getWifiNetwork() {
        return this.wifiNetwork;
    }
}
