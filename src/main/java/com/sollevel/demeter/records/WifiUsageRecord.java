package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * Wi-Fi data used in a session: bytes received and sent since the counter was last reset.
 */
public class WifiUsageRecord extends EncodableRecord {
    WifiUsageRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addStartTimeStamp(long value) {
            put("startTs", value);
        }

        public void addEndTimeStamp(long value) {
            put("endTs", value);
        }

        public void addBytesRx(long value) {
            put("rx", value);
        }

        public void addBytesTx(long value) {
            put("tx", value);
        }

        public WifiUsageRecord build() {
            return new WifiUsageRecord(snapshot());
        }
    }
}
