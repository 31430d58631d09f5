package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * The motion activity detected with its confidence, one entry of an activity record.
 */
public class ActivityEntry extends EncodableRecord {
    ActivityEntry(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addConfidence(int value) {
            put("confidence", value);
        }

        public void addDetectedActivity(int value) {
            put("activity", value);
        }

        public ActivityEntry build() {
            return new ActivityEntry(snapshot());
        }
    }
}
