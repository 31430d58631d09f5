package com.sollevel.demeter;

/**
 * Counts the bytes of one session: reset marks its start, update takes the current count, and the
 * getters give the bytes received and sent between the two.
 */
public interface TrafficCounter {

    void resetWiFiCounter();

    void updateWifiTrafficCounter();

    long getWifiSessionRx();

    long getWifiSessionTx();
}
