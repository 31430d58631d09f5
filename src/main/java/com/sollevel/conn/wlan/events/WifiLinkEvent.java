package com.sollevel.conn.wlan.events;

import app.wifi.manager.WifiNetwork;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Base of the events the Wi-Fi link manager reports. Each one carries the network the link event
 * is about and is posted to the connection state machine as it is.
 */
public abstract class WifiLinkEvent extends StateMachineEvent {

    private final WifiNetwork network;

    protected WifiLinkEvent(String name, WifiNetwork network) {
        super(name);
        this.network = network;
    }

    public WifiNetwork getNetwork() {
        return network;
    }

    @Override
    public String toString() {
        return name + "(" + ((network != null) ? network.ssid : "") + ")";
    }
}
