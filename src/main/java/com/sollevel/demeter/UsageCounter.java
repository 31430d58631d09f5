package com.sollevel.demeter;

import android.content.Context;
import android.net.TrafficStats;

/**
 * Counts the bytes the device moved over Wi-Fi and over cellular since each counter was reset,
 * from the system traffic totals. Wi-Fi is the total minus the mobile part. A counter only moves
 * when it is updated; negative totals (not supported) count as zero.
 */
class UsageCounter {
    private final Context context;

    private long wifiStartTime;
    private long wifiRxBase;
    private long wifiTxBase;
    private long wifiRxBytes;
    private long wifiTxBytes;

    private long cellStartTime;
    private long cellRxBase;
    private long cellTxBase;
    private long cellRxBytes;
    private long cellTxBytes;

    UsageCounter(Context context) {
        this.context = context;
        resetWiFiCounter();
        resetCellCounter();
    }

    private static long positive(long value) {
        return value < 0 ? 0 : value;
    }

    private static long wifiRx() {
        return positive(positive(TrafficStats.getTotalRxBytes()) - positive(TrafficStats.getMobileRxBytes()));
    }

    private static long wifiTx() {
        return positive(positive(TrafficStats.getTotalTxBytes()) - positive(TrafficStats.getMobileTxBytes()));
    }

    void resetWiFiCounter() {
        wifiStartTime = System.currentTimeMillis();
        wifiRxBase = wifiRx();
        wifiTxBase = wifiTx();
        wifiRxBytes = 0;
        wifiTxBytes = 0;
    }

    void updateWifiTrafficCounter() {
        wifiRxBytes = positive(wifiRx() - wifiRxBase);
        wifiTxBytes = positive(wifiTx() - wifiTxBase);
    }

    void resetCellCounter() {
        cellStartTime = System.currentTimeMillis();
        cellRxBase = positive(TrafficStats.getMobileRxBytes());
        cellTxBase = positive(TrafficStats.getMobileTxBytes());
        cellRxBytes = 0;
        cellTxBytes = 0;
    }

    void updateCellTrafficCounter() {
        cellRxBytes = positive(positive(TrafficStats.getMobileRxBytes()) - cellRxBase);
        cellTxBytes = positive(positive(TrafficStats.getMobileTxBytes()) - cellTxBase);
    }

    long getWifiStartTime() {
        return wifiStartTime;
    }

    long getWifiRxBytes() {
        return wifiRxBytes;
    }

    long getWifiTxBytes() {
        return wifiTxBytes;
    }

    long getCellStartTime() {
        return cellStartTime;
    }

    long getCellRxBytes() {
        return cellRxBytes;
    }

    long getCellTxBytes() {
        return cellTxBytes;
    }
}
