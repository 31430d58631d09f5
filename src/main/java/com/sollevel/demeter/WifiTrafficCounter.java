package com.sollevel.demeter;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Counts the Wi-Fi bytes of a session from the device's traffic totals: everything the device
 * moved minus what went over the mobile network.
 */
public class WifiTrafficCounter implements TrafficCounter {

    private long startRx;
    private long startTx;
    private long lastRx;
    private long lastTx;

    public WifiTrafficCounter(Context context) {
    }

    private static long wifiRx() {
        return Math.max(0, TrafficStats.getTotalRxBytes()) - Math.max(0, TrafficStats.getMobileRxBytes());
    }

    private static long wifiTx() {
        return Math.max(0, TrafficStats.getTotalTxBytes()) - Math.max(0, TrafficStats.getMobileTxBytes());
    }

    @Override
    public synchronized void resetWiFiCounter() {
        startRx = lastRx = wifiRx();
        startTx = lastTx = wifiTx();
    }

    @Override
    public synchronized void updateWifiTrafficCounter() {
        lastRx = wifiRx();
        lastTx = wifiTx();
    }

    @Override
    public synchronized long getWifiSessionRx() {
        return Math.max(0, lastRx - startRx);
    }

    @Override
    public synchronized long getWifiSessionTx() {
        return Math.max(0, lastTx - startTx);
    }
}
