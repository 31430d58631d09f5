package com.sollevel.events;

import java.util.List;

/**
 * The list of preferred networks after a change.
 */
public class OMPreferredNetworksEvent extends OMEvent {

    private final List<String> preferredNetworks;

    public OMPreferredNetworksEvent(List<String> preferredNetworks) {
        this.preferredNetworks = preferredNetworks;
    }
}
