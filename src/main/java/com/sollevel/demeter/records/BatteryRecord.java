package com.sollevel.demeter.records;

import org.json.JSONObject;

import java.util.List;

/**
 * The hourly heartbeat: battery level and charging, device, location, cellular network and the
 * cellular usage not yet reported in a heartbeat.
 */
public class BatteryRecord extends EncodableRecord {
    BatteryRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addTimeStamp(long value) {
            put("ts", value);
        }

        public void addDeviceRecord(DeviceRecord value) {
            put("device", value);
        }

        public void addGeoRecord(GeoRecord value) {
            put("geo", value);
        }

        public void addMobileRecord(MobileRecord value) {
            put("mobile", value);
        }

        public void addBatteryLevel(int value) {
            put("battery", value);
        }

        public void addPlugIn(boolean value) {
            put("pluggedIn", value);
        }

        public void addCellUsageRecord(List<CellRecord> value) {
            putList("cellUsage", value);
        }

        public BatteryRecord build() {
            return new BatteryRecord(snapshot());
        }
    }
}
