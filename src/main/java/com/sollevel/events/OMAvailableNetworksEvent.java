package com.sollevel.events;

import app.network.NetworkCollection;

/**
 * Networks are available. They are provided in a list along with an enum
 * defining the kind of update that produced the list.
 */
public class OMAvailableNetworksEvent extends OMEvent {

    /**
     * Tells listeners which step produced the network list.
     */
    public enum NetworkUpdateType {
        ScanCompleted,
        ConnectionStatusUpdate,
        AssessmentUpdate,
        ProvisionCompleted
    }

    /**
     * Final and protected, so subclasses read the fields directly.
     */
    protected final NetworkCollection networkList;
    protected final NetworkUpdateType updateType;

    public OMAvailableNetworksEvent(NetworkCollection networks,
                                    NetworkUpdateType updateType) {
        this.networkList = networks;
        this.updateType = updateType;
    }

    public NetworkCollection getNetworkList() {
        return networkList;
    }

    public NetworkUpdateType getUpdateType() {
        return updateType;
    }

}
