/*
 * Same shape as OMPreConnectEvent but for a login: a final WifiNetwork and ConnectionMode fixed by
 * the constructor and exposed through getters.
 */
package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

import app.core.model.ConnectionMode;

/**
 * Event posted before logging into a particular Wi-Fi network.
 */
public class OMPreLoginEvent extends OMEvent {

    private final WifiNetwork wifiNetwork;
    private final ConnectionMode connectionMode;

    public OMPreLoginEvent(WifiNetwork network, ConnectionMode connectionMode) {
        // Both arguments are stored as given, with no null check.
        this.wifiNetwork = network;
        this.connectionMode = connectionMode;
    }

    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    public WifiNetwork getWifiNetwork() {
        return wifiNetwork;
    }
}
