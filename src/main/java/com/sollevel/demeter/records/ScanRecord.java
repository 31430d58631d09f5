package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * One Wi-Fi scan with where it was taken, the cellular network and the user's activity then.
 */
public class ScanRecord extends EncodableRecord {
    ScanRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addTimeStamp(long timeStamp) {
            put("ts", timeStamp);
        }

        public void addScanList(ScanListRecord scanList) {
            put("scan", scanList);
        }

        public void addGeoRecord(GeoRecord geoRecord) {
            put("geo", geoRecord);
        }

        public void addMobileRecord(MobileRecord mobileRecord) {
            put("mobile", mobileRecord);
        }

        public void addActivityRecord(ActivityRecord activityRecord) {
            put("activity", activityRecord);
        }

        public ScanRecord build() {
            return new ScanRecord(snapshot());
        }
    }
}
