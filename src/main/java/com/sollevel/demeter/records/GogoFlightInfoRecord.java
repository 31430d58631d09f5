package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * Airline and flight details reported by a Gogo-style in-flight portal.
 */
public class GogoFlightInfoRecord extends EncodableRecord {
    GogoFlightInfoRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addAbpVersion(String value) {
            put("abpVersion", value);
        }

        public void addAirlineCode(String value) {
            put("airlineCode", value);
        }

        public void addAirlineCodeIata(String value) {
            put("airlineCodeIata", value);
        }

        public void addAirlineName(String value) {
            put("airlineName", value);
        }

        public void addTailNumber(String value) {
            put("tailNumber", value);
        }

        public void addFlightNumberInfo(String value) {
            put("flightNumber", value);
        }

        public void addServiceStatus(String value) {
            put("serviceStatus", value);
        }

        public GogoFlightInfoRecord build() {
            return new GogoFlightInfoRecord(snapshot());
        }
    }
}
