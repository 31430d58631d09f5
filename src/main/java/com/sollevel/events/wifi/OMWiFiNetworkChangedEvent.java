package com.sollevel.events.wifi;

import android.net.NetworkInfo;

import app.core.link.LinkStateType;

import com.sollevel.events.OMEvent;

/**
 * The state of the Wi-Fi link changed. The BSSID is the one the system reported with the change
 * and may be null.
 */
public class OMWiFiNetworkChangedEvent extends OMEvent {

    private final LinkStateType detailedState;
    private final String bssid;
    private final NetworkInfo networkInfo;

    public OMWiFiNetworkChangedEvent(LinkStateType detailedState, String bssid, NetworkInfo networkInfo) {
        this.detailedState = detailedState;
        this.bssid = bssid;
        this.networkInfo = networkInfo;
    }

    public LinkStateType getDetailedState() {
        return detailedState;
    }

    public String getBssid() {
        return bssid;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }
}
