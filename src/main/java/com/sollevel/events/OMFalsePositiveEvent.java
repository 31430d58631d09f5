package com.sollevel.events;

/**
 * A network that looked usable turned out not to be: its name and access point.
 */
public class OMFalsePositiveEvent extends OMEvent {
    private final String ssid;
    private final String bssid;

    public OMFalsePositiveEvent(String ssid, String bssid) {
        this.ssid = ssid;
        this.bssid = bssid;
    }
}
