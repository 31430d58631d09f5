/*
 * Carries one WifiNetwork in a final protected field, readable by subclasses directly or by anyone
 * through getNetwork.
 */
package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

public class OMFindThemisStatusEvent extends OMEvent {

    protected final WifiNetwork network;

    public OMFindThemisStatusEvent(WifiNetwork network) {
        this.network = network;
    }

    public WifiNetwork getNetwork() {
        return network;
    }
}
