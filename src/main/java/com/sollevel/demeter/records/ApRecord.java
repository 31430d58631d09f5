package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * One access point that the device hopped onto during a Wi-Fi session.
 */
public class ApRecord extends EncodableRecord {
    ApRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addSSID(String value) {
            put("ssid", value);
        }

        public void addBSSID(String value) {
            put("bssid", value);
        }

        public void addFrequency(String value) {
            put("frequency", value);
        }

        public void addSignalStrength(int value) {
            put("signal", value);
        }

        public ApRecord build() {
            return new ApRecord(snapshot());
        }
    }
}
