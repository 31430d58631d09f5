package com.sollevel.demeter.records;

import org.json.JSONObject;

import java.util.List;

/**
 * The networks of one Wi-Fi scan.
 */
public class ScanListRecord extends EncodableRecord {
    ScanListRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addNetworkRecords(List<NetworkRecord> networks) {
            putList("networks", networks);
        }

        public ScanListRecord build() {
            return new ScanListRecord(snapshot());
        }
    }
}
