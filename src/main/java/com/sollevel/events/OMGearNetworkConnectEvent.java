package com.sollevel.events;

/**
 * Broadcast when the user picks a network on the wearable to connect to.
 */
public class OMGearNetworkConnectEvent extends OMGearEvent {
    private final String ssid;

    public OMGearNetworkConnectEvent(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
