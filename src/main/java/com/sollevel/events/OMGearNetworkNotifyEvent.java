package com.sollevel.events;

/**
 * Broadcast when the wearable is told about a network.
 */
public class OMGearNetworkNotifyEvent extends OMGearEvent {
    private final String ssid;

    public OMGearNetworkNotifyEvent(String ssid) {
        this.ssid = ssid;
    }

    public String getSsid() {
        return ssid;
    }
}
