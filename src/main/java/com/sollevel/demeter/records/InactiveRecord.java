package com.sollevel.demeter.records;

import org.json.JSONObject;

import java.util.List;

/**
 * What happened while no Wi-Fi connection was up: scans, cellular usage, speed tests, VPN
 * sessions and a cellular rating.
 */
public class InactiveRecord extends EncodableRecord {
    InactiveRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addScanRecords(List<ScanRecord> value) {
            putList("scans", value);
        }

        public void addRating(int value) {
            put("rating", value);
        }

        public void addDeviceRecord(DeviceRecord value) {
            put("device", value);
        }

        public void addSpeedRecords(List<SpeedRecord> value) {
            putList("speed", value);
        }

        public void addUsageRecords(List<CellRecord> value) {
            putList("cellUsage", value);
        }

        public void addVpnRecords(List<VpnRecord> value) {
            putList("vpn", value);
        }

        public InactiveRecord build() {
            return new InactiveRecord(snapshot());
        }
    }
}
