package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/**
 * The signal strength of the connected network changed; the value is the raw RSSI in dBm.
 */
public class OMWiFiRssiEvent extends OMEvent {

    private final int rssi;

    public OMWiFiRssiEvent(int rssi) {
        this.rssi = rssi;
    }

    public int getRssi() {
        return rssi;
    }
}
