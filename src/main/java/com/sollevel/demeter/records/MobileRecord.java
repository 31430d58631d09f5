package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * The cellular network the device is on: operator, network type and signal.
 */
public class MobileRecord extends EncodableRecord {
    MobileRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addNetworkOperator(String value) {
            put("operator", value);
        }

        public void addNetworkOperatorName(String value) {
            put("operatorName", value);
        }

        public void addSimOperator(String value) {
            put("simOperator", value);
        }

        public void addNetworkType(int value) {
            put("networkType", value);
        }

        public void addSignalStrength(int value) {
            put("signal", value);
        }

        public MobileRecord build() {
            return new MobileRecord(snapshot());
        }
    }
}
