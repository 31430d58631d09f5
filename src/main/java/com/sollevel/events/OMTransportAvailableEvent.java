/*
 * Announces that a transport network has become available, carrying its NetworkHolder, which is
 * set once at construction.
 */
package com.sollevel.events;

import connection.NetworkHolder;

public class OMTransportAvailableEvent extends OMEvent {

    private NetworkHolder transportNetwork;

    public OMTransportAvailableEvent(NetworkHolder transportNetwork) {
        this.transportNetwork = transportNetwork;
    }

    public NetworkHolder getTransportNetwork() {
        return this.transportNetwork;
    }
}
