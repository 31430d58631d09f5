package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/**
 * Asks for a Wi-Fi scan now. A positive interval keeps scanning at that interval, in
 * milliseconds; 0 asks for one scan.
 */
public class OMActiveWiFiScanRequestEvent extends OMEvent {

    private final long scanInterval;

    public OMActiveWiFiScanRequestEvent(long scanInterval) {
        this.scanInterval = scanInterval;
    }

    public long getScanInterval() {
        return scanInterval;
    }
}
