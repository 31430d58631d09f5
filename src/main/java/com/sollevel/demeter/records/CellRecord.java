package com.sollevel.demeter.records;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Cellular data used over a period: bytes received and sent between the start and end time
 * stamps, with the operator.
 */
public class CellRecord extends EncodableRecord {
    CellRecord(JSONObject json) {
        super(json);
    }

    public long getStartTimeStamp() {
        return json.optLong("startTs", 0);
    }

    /**
     * Entries that are not objects are skipped.
     */
    public static List<CellRecord> fromJson(JSONArray array) {
        List<CellRecord> records = new ArrayList<CellRecord>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                records.add(new CellRecord(object));
            }
        }
        return records;
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static CellRecord fromJson(String text) {
        try {
            return new CellRecord(new JSONObject(text));
        } catch (JSONException e) {
            return null;
        }
    }

    public static class Builder extends RecordBuilder {
        public void addStartTimeStamp(long timeStamp) {
            put("startTs", timeStamp);
        }

        public void addEndTimeStamp(long timeStamp) {
            put("endTs", timeStamp);
        }

        public void addBytesRx(long bytes) {
            put("rx", bytes);
        }

        public void addBytesTx(long bytes) {
            put("tx", bytes);
        }

        public void addMobileRecord(MobileRecord mobileRecord) {
            put("mobile", mobileRecord);
        }

        public CellRecord build() {
            return new CellRecord(snapshot());
        }
    }
}
