/*
 * Bundles one Demeter event: its DemeterEventType, a perceptron value, a list of Wi-Fi networks,
 * the current and base session ids and a no-connect reason code. All are set by the constructor.
 */
package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

import com.sollevel.demeter.DemeterEventType;

import java.util.List;

/**
 * Demeter perceptron event carrying the event type, the Wi-Fi networks and session info.
 */
public class OMDemeterPerceptronEvent extends OMEvent {


    private DemeterEventType eventType;
    private double perceptronValue;
    private List<WifiNetwork> wifiNetworkList;
    private String currentSessionId;
    private String baseSessionId;
    /**
     * A plain int code, carried without interpretation here.
     */
    private int noConnectReason;

    /**
     * Parameter order differs from field order: the network list comes before the perceptron
     * value, so callers must pass them in that sequence.
     */
    public OMDemeterPerceptronEvent(DemeterEventType eventType, List<WifiNetwork> wifiNetworkList,
                                    double perceptronValue, String currentSessionId,
                                    String baseSessionId, int noConnectReason) {
        this.eventType = eventType;
        this.perceptronValue = perceptronValue;
        // The caller's list is kept by reference, not copied.
        this.wifiNetworkList = wifiNetworkList;
        this.currentSessionId = currentSessionId;
        this.baseSessionId = baseSessionId;
        this.noConnectReason = noConnectReason;
    }

    public String getBaseSessionId() {
        return baseSessionId;
    }

    public String getCurrentSessionId() {
        return currentSessionId;
    }

    public DemeterEventType getEventType() {
        return eventType;
    }

    public int getNoConnectReason() {
        return noConnectReason;
    }

    public List<WifiNetwork> getWifiNetworkList() {
        return wifiNetworkList;
    }

}
