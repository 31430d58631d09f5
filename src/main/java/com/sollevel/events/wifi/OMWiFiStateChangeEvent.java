package com.sollevel.events.wifi;

import com.sollevel.events.OMEvent;

/**
 * The Wi-Fi radio changed state. Both states are WifiManager.WIFI_STATE_* values.
 */
public class OMWiFiStateChangeEvent extends OMEvent {

    private final int previousWiFiState;
    private final int currentWiFiState;

    public OMWiFiStateChangeEvent(int previousWiFiState, int currentWiFiState) {
        this.previousWiFiState = previousWiFiState;
        this.currentWiFiState = currentWiFiState;
    }

    public int getPreviousWiFiState() {
        return previousWiFiState;
    }

    public int getCurrentWiFiState() {
        return currentWiFiState;
    }
}
