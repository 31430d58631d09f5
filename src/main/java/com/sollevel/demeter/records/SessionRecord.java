package com.sollevel.demeter.records;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * A Wi-Fi session from its start to its end: network, usage, scans, speed tests, hop-on access
 * points, cellular and VPN usage, device, location and the user's rating.
 */
public class SessionRecord extends EncodableRecord {
    SessionRecord(JSONObject json) {
        super(json);
    }

    /**
     * A stored session checkpoint with the cell and VPN records gathered since; lists that are
     * null or empty are not added.
     */
    public static SessionRecord fromJson(JSONObject json, List<CellRecord> cellRecords, List<VpnRecord> vpnRecords) throws JSONException {
        Builder builder = new Builder(new JSONObject(json.toString()));
        if (cellRecords != null && cellRecords.size() > 0) {
            builder.addCellUsageRecord(cellRecords);
        }
        if (vpnRecords != null && vpnRecords.size() > 0) {
            builder.addVpnRecord(vpnRecords);
        }
        return builder.build();
    }

    public static class Builder extends RecordBuilder {
        public Builder() {
        }

        Builder(JSONObject json) {
            super(json);
        }

        public void addStartTimeStamp(long value) {
            put("startTs", value);
        }

        public void addEndTimeStamp(long value) {
            put("endTs", value);
        }

        public void addNetworkRecord(NetworkRecord value) {
            put("network", value);
        }

        public void addBaseSessionId(String value) {
            put("baseSessionId", value);
        }

        public void addRating(int value) {
            put("rating", value);
        }

        public void addScanRecords(List<ScanRecord> value) {
            putList("scans", value);
        }

        public void addWiFiUsageRecord(WifiUsageRecord value) {
            put("wifiUsage", value);
        }

        public void addSpeedRecords(List<SpeedRecord> value) {
            putList("speed", value);
        }

        public void addAPRecords(List<ApRecord> value) {
            putList("accessPoints", value);
        }

        public void addCellUsageRecord(List<CellRecord> value) {
            putList("cellUsage", value);
        }

        public void addVpnRecord(List<VpnRecord> value) {
            putList("vpn", value);
        }

        public void addDeviceRecord(DeviceRecord value) {
            put("device", value);
        }

        public void addGeoRecord(GeoRecord value) {
            put("geo", value);
        }

        public void addWiFiDisconnectReason(int value) {
            put("disconnectReason", value);
        }

        public SessionRecord build() {
            return new SessionRecord(snapshot());
        }
    }
}
