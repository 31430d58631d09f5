package com.sollevel.demeter.records;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's motion when it was last detected: moving or not, and the ranked activities.
 */
public class ActivityRecord extends EncodableRecord {
    ActivityRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        private final List<ActivityEntry> entries = new ArrayList<ActivityEntry>();

        public void addMoving(boolean moving) {
            put("moving", moving);
        }

        public void addRecord(ActivityEntry entry) {
            entries.add(entry);
            putList("activities", entries);
        }

        public void addTimeStamp(long timeStamp) {
            put("ts", timeStamp);
        }

        public void addEndTimeStamp(long timeStamp) {
            put("endTs", timeStamp);
        }

        public ActivityRecord build() {
            return new ActivityRecord(snapshot());
        }
    }
}
