/*
 * Holds a copy of a scan result keyed by SSID and measures how much of another snapshot's access
 * points this one also contains.
 */
package com.sollevel.demeter;

import app.wifi.manager.WifiNetwork;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

class NetworkSnapshot {
    private HashMap<String, WifiNetwork> networkMap = new HashMap<String, WifiNetwork>();

    public NetworkSnapshot(List<WifiNetwork> networkList) {
        for (WifiNetwork network: networkList) {
            // Stores clones, so later changes to the caller's network objects do not reach the
            // snapshot; when SSIDs repeat, the last one in list order wins.
            networkMap.put(network.getSSID(), network.clone());
        } //for
    }

    /**
     * Returns the live map, not a copy; PerceptronController adds and merges entries through it.
     */
    public synchronized HashMap<String, WifiNetwork> getNetworkMap() {
        return networkMap;
    }

    /**
     * Gives the fraction of the other snapshot's access points also present here, compared by
     * HashSet equality. For example, theirs {A,B,C,D} and ours {B,D,E} give 2/4 = 0.5. A null
     * other counts as full overlap (1.0), and an other with no access points returns 0.0 before
     * any division.
     */
    public double overlap(NetworkSnapshot other) {
        synchronized (this) {
            if (other == null) return 1.0;

            HashSet<Object> theirAPs = new HashSet<Object>();
            for (WifiNetwork network: other.networkMap.values()) {
                theirAPs.addAll(network.getAccessPointList());
            }
            if (theirAPs.size() == 0) return 0.0;

            HashSet<Object> ourAPs = new HashSet<Object>();
            for (WifiNetwork network: networkMap.values()) {
                ourAPs.addAll(network.getAccessPointList());
            }

            ourAPs.retainAll(theirAPs);
            return (double) ourAPs.size() / (double) theirAPs.size();
        }
    } //overlap
}
