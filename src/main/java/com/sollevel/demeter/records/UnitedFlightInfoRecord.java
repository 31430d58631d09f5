package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * Flight details reported by a United-style in-flight portal.
 */
public class UnitedFlightInfoRecord extends EncodableRecord {
    UnitedFlightInfoRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void setFlightGUID(String value) {
            put("flightGuid", value);
        }

        public void setFlightNumber(String value) {
            put("flightNumber", value);
        }

        public void setNoseNumber(String value) {
            put("noseNumber", value);
        }

        public void setOriginIATA(String value) {
            put("originIata", value);
        }

        public void setArrivalIATA(String value) {
            put("arrivalIata", value);
        }

        public void setDepartureTime(String value) {
            put("departureTime", value);
        }

        public void setSynthetic(boolean value) {
            put("synthetic", value);
        }

        public UnitedFlightInfoRecord build() {
            return new UnitedFlightInfoRecord(snapshot());
        }
    }
}
