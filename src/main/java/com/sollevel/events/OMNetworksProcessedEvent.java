/*
 * Pairs a NetworkCollection with an int no-connect reason; the constructor's reason parameter is
 * stored as noConnectReason, and both fields are final.
 */
package com.sollevel.events;

import app.network.NetworkCollection;

public class OMNetworksProcessedEvent extends OMEvent {

    protected final NetworkCollection networkList;
    protected final int noConnectReason;

    public OMNetworksProcessedEvent(NetworkCollection networks, int reason) {
        this.networkList = networks;
        this.noConnectReason = reason;
    }

    public NetworkCollection getNetworkList() {
        return networkList;
    }

    public int getNoConnectReason() {
        return noConnectReason;
    }
}
