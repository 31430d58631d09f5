package com.sollevel.demeter.records;

import org.json.JSONObject;

import java.util.List;

/**
 * The record of one connection attempt (or probe): how it started, the association, the
 * connectivity check and login, the network, and what was scanned and measured meanwhile.
 */
public class ActiveRecord extends EncodableRecord {
    ActiveRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addStartRecord(JSONObject value) {
            put("start", value);
        }

        public void addAuthRecord(JSONObject value) {
            put("auth", value);
        }

        public void addNetworkRecord(NetworkRecord value) {
            put("network", value);
        }

        public void addScanRecords(List<ScanRecord> value) {
            putList("scans", value);
        }

        public void addSpeedRecords(List<SpeedRecord> value) {
            putList("speed", value);
        }

        public void addGeoRecord(GeoRecord value) {
            put("geo", value);
        }

        public void addEndTimeStamp(long value) {
            put("endTs", value);
        }

        public void addDisconnectReason(int value) {
            put("disconnectReason", value);
        }

        public ActiveRecord build() {
            return new ActiveRecord(snapshot());
        }
    }
}
