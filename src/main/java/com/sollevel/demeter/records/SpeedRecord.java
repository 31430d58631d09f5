package com.sollevel.demeter.records;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One speed test: when and where, over which medium and network, latency and loss, and for full
 * tests the throughput figures.
 */
public class SpeedRecord extends EncodableRecord {
    SpeedRecord(JSONObject json) {
        super(json);
    }

    public static List<SpeedRecord> fromJson(JSONArray array) {
        List<SpeedRecord> records = new ArrayList<SpeedRecord>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                records.add(new SpeedRecord(object));
            }
        }
        return records;
    }

    public static class Builder extends RecordBuilder {
        public void addTimeStamp(long value) {
            put("ts", value);
        }

        public void addStartTimeStamp(long value) {
            put("startTs", value);
        }

        public void addEndTimeStamp(long value) {
            put("endTs", value);
        }

        public void addMedia(String value) {
            put("media", value);
        }

        public void addNetworkRecord(NetworkRecord value) {
            put("network", value);
        }

        public void addMobileRecord(MobileRecord value) {
            put("mobile", value);
        }

        public void addGeoRecord(GeoRecord value) {
            put("geo", value);
        }

        public void addMode(int value) {
            put("mode", value);
        }

        public void addServerURL(String value) {
            put("server", value);
        }

        public void addLatency(double value) {
            put("latency", value);
        }

        public void addPacketLoss(double value) {
            put("packetLoss", value);
        }

        public void addTestType(int value) {
            put("testType", value);
        }

        public void addStatusCode(int value) {
            put("status", value);
        }

        public void addDownloadSpeed(double value) {
            put("download", value);
        }

        public void addUploadSpeed(double value) {
            put("upload", value);
        }

        public void addUploadDataBytes(long value) {
            put("uploadBytes", value);
        }

        public void addUploadTimeTaken(long value) {
            put("uploadTime", value);
        }

        public void addDownloadDataBytes(long value) {
            put("downloadBytes", value);
        }

        public void addDownloadTimeTaken(long value) {
            put("downloadTime", value);
        }

        public SpeedRecord build() {
            return new SpeedRecord(snapshot());
        }
    }
}
