package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

/**
 * Event posted to ignore the current connect command for the Wi-Fi network.
 *
 */
public class OMIgnoreConnectEvent extends OMEvent {
    /**
     * Final, so the network cannot change after construction.
     */
    private final WifiNetwork network;

    public OMIgnoreConnectEvent(WifiNetwork network) {
        this.network = network;
    }

    /**
     * Returns the wi-fi network
     */
    public WifiNetwork getNetwork() {
        return network;
    }
}
