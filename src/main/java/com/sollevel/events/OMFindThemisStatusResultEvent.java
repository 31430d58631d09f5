/*
 * Pairs a WifiNetwork with a flag telling whether a Themis status was found for it; both are final
 * and set once by the constructor.
 */
package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

public class OMFindThemisStatusResultEvent extends OMEvent {

    protected final WifiNetwork network;
    protected final boolean themisStatusFound;

    public OMFindThemisStatusResultEvent(WifiNetwork network, boolean themisStatusFound) {
        this.network = network;
        this.themisStatusFound = themisStatusFound;
    }

    public WifiNetwork getNetwork() {
        return network;
    }

    public boolean isThemisStatusFound() {
        return themisStatusFound;
    }
}
