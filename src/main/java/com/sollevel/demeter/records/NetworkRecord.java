package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * A Wi-Fi network as seen or used: SSID, signal, directory membership.
 */
public class NetworkRecord extends EncodableRecord {
    NetworkRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addSsid(String value) {
            put("ssid", value);
        }

        public void addBssid(String value) {
            put("bssid", value);
        }

        public void addSignalLevel(int value) {
            put("signal", value);
        }

        public void addDirectoryNetwork(boolean value) {
            put("directory", value);
        }

        public void addSecurity(String value) {
            put("security", value);
        }

        public NetworkRecord build() {
            return new NetworkRecord(snapshot());
        }
    }
}
