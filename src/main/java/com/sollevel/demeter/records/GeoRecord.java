package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * Where the device was: a location fix with its source, accuracy and age in nanoseconds.
 */
public class GeoRecord extends EncodableRecord {
    GeoRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addTimeStamp(long value) {
            put("ts", value);
        }

        public void addLatitude(double value) {
            put("lat", value);
        }

        public void addLongitude(double value) {
            put("lng", value);
        }

        public void addSource(String value) {
            put("source", value);
        }

        public void addAccuracy(float value) {
            put("accuracy", value);
        }

        public void addAge(long value) {
            put("age", value);
        }

        public void addAltitude(double value) {
            put("altitude", value);
        }

        public void addBearing(float value) {
            put("bearing", value);
        }

        public void addSpeed(float value) {
            put("speed", value);
        }

        public GeoRecord build() {
            return new GeoRecord(snapshot());
        }
    }
}
