package com.fendaTro.OpenMobile.net.vpn;

import com.sollevel.events.OMEvent;

/**
 * Broadcast for each state the VPN engine reports: status is its level (for example
 * "LEVEL_CONNECTED"), detailStatus the state itself (for example "CONNECTED"). Either may be null.
 */
public class OMVpnStatusEvent extends OMEvent {
    private final String status;
    private final String detailStatus;

    public OMVpnStatusEvent(String status, String detailStatus) {
        this.status = status;
        this.detailStatus = detailStatus;
    }

    public String getStatus() {
        return status;
    }

    public String getDetailStatus() {
        return detailStatus;
    }
}
