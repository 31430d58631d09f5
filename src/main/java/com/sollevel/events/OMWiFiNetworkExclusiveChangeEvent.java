package com.sollevel.events;

/**
 * One network was added to (true) or removed from (false) the excluded networks.
 */
public class OMWiFiNetworkExclusiveChangeEvent extends OMEvent {

    private final String ssid;
    private final boolean excluded;

    public OMWiFiNetworkExclusiveChangeEvent(String ssid, boolean excluded) {
        this.ssid = ssid;
        this.excluded = excluded;
    }
}
