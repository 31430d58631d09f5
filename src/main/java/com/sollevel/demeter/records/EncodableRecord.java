package com.sollevel.demeter.records;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Demeter record: a JSON object of named values. toEncoded wraps it with its record type for
 * the record file that is queued for upload.
 */
public class EncodableRecord {
    protected final JSONObject json;

    protected EncodableRecord(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJSONObject() {
        return json;
    }

    /**
     * Example: a heartbeat record gives {"type":"hb","record":{...}}.
     */
    public String toEncoded(String recordType) {
        JSONObject encoded = new JSONObject();
        try {
            encoded.put("type", recordType);
            encoded.put("record", json);
        } catch (JSONException e) {
            return null;
        }
        return encoded.toString();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
