package com.sollevel.demeter.records;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One VPN session: server, name, provider, outcome, duration and traffic.
 */
public class VpnRecord extends EncodableRecord {
    VpnRecord(JSONObject json) {
        super(json);
    }

    public static List<VpnRecord> fromJson(JSONArray array) {
        List<VpnRecord> records = new ArrayList<VpnRecord>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                records.add(new VpnRecord(object));
            }
        }
        return records;
    }

    /**
     * Null when the text is not a JSON object.
     */
    public static VpnRecord fromJson(String text) {
        try {
            return new VpnRecord(new JSONObject(text));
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

        public void addHost(String host) {
            put("host", host);
        }

        public void addVpnName(String name) {
            put("name", name);
        }

        public void addProvider(String provider) {
            put("provider", provider);
        }

        public void addVpnSource(String source) {
            put("source", source);
        }

        public void addConnectionSuccess(boolean success) {
            put("success", success);
        }

        public void addFailureReason(String reason) {
            put("failureReason", reason);
        }

        public void addDuration(double duration) {
            put("duration", duration);
        }

        public void addBytesRx(double bytes) {
            put("rx", bytes);
        }

        public void addBytesTx(double bytes) {
            put("tx", bytes);
        }

        public VpnRecord build() {
            return new VpnRecord(snapshot());
        }
    }
}
