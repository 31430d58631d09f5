package com.sollevel.events;

/**
 * One network was added to (true) or removed from (false) the preferred networks.
 */
public class OMPreferredNetworkEvent extends OMEvent {

    private final String ssid;
    private final boolean preferred;

    public OMPreferredNetworkEvent(String ssid, boolean preferred) {
        this.ssid = ssid;
        this.preferred = preferred;
    }
}
