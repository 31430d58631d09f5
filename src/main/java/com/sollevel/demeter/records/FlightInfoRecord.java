package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * Details of the flight of an in-flight Wi-Fi session: the portal's provider id and its airline record.
 */
public class FlightInfoRecord extends EncodableRecord {
    FlightInfoRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addProviderId(String value) {
            put("providerId", value);
        }

        public void addGogoFlightInfoRecord(GogoFlightInfoRecord value) {
            put("gogo", value);
        }

        public void addUnitedFlightInfoRecord(UnitedFlightInfoRecord value) {
            put("united", value);
        }

        public FlightInfoRecord build() {
            return new FlightInfoRecord(snapshot());
        }
    }
}
