package com.sollevel.demeter.records;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Shared part of the record builders: each add call sets one named value. A null value removes
 * the name, so a record never carries JSON nulls.
 */
abstract class RecordBuilder {
    protected final JSONObject json;

    RecordBuilder() {
        this(new JSONObject());
    }

    RecordBuilder(JSONObject json) {
        this.json = json;
    }

    void put(String name, Object value) {
        try {
            if (value == null) {
                json.remove(name);
            } else if (value instanceof EncodableRecord) {
                json.put(name, ((EncodableRecord) value).getJSONObject());
            } else {
                json.put(name, value);
            }
        } catch (JSONException e) {
            // Only NaN and infinite numbers are refused; they are left out.
        }
    }

    void putList(String name, List<? extends EncodableRecord> records) {
        if (records == null) {
            json.remove(name);
            return;
        }
        JSONArray array = new JSONArray();
        for (EncodableRecord record : records) {
            if (record != null) {
                array.put(record.getJSONObject());
            }
        }
        put(name, array);
    }

    /**
     * A copy of the values set so far, so that a builder can go on after build.
     */
    JSONObject snapshot() {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
