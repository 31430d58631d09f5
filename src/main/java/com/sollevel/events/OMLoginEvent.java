package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

/**
 * Event posted to log into this particular Wi-Fi network.
 *
 */
public class OMLoginEvent extends OMEvent {
    /**
     * Stored as given, with no null check.
     */
    private WifiNetwork wifiNetwork;

    public OMLoginEvent(WifiNetwork network) {
        this.wifiNetwork = network;
    }

    public WifiNetwork getWifiNetwork() {
        return wifiNetwork;
    }
}
