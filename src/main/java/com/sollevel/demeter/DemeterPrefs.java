/*
 * Persists usage-tracking state in one private SharedPreferences file: accumulated VPN and cell
 * record lists, the last single VPN and cell record, a session record, session and base session
 * ids, a heartbeat timestamp, an inactive cellular rating and a list of inactive speed records.
 * Records are stored as JSON text and rebuilt through each record type's fromJson. The VPN and
 * cell list saves read the stored list, append one entry and write the whole array back, while the
 * speed list save replaces the stored list outright. Every write goes through commit(), which
 * writes synchronously before returning.
 */
package com.sollevel.demeter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.device.StringUtils;

import com.sollevel.demeter.records.CellRecord;
import com.sollevel.demeter.records.SessionRecord;
import com.sollevel.demeter.records.SpeedRecord;
import com.sollevel.demeter.records.VpnRecord;
import com.sollevel.jsonlog.logger.ActivationTransaction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about edit() calls without a visible commit; every editor in this
 * class is committed before its method returns.
 */
@SuppressLint("CommitPrefEdits")
class DemeterPrefs {

    private static final String TAG = "OM.DemeterPrefs";
    private static final String USAGE_PREF_NAME = "demeter_usage_pref";
    private static final String VPN_RECORDS = "vpn_records";
    private static final String CELL_RECORDS = "cell_records";
    private static final String SESSION_ID = "session_Id";
    private static final String LAST_CELL_RECORD = "last_cell_record";
    private static final String LAST_VPN_RECORD = "last_vpn_record";
    private static final String INACTIVE_CELLULAR_RATING = "inactive_cellular_rating";
    private static final String INACTIVE_SPEED_RECORD = "inactive_speed_record";
    private static final String HEARTBEAT_CELL_USAGES
            = "heartbeat_cell_usages_timestamp";
    private static final String SESSION_RECORD = "session_record";
    private static final String BASE_SESSION_ID = "base_session_Id";

    static void clearSessionRecord(Context context) {
        context.getSharedPreferences(USAGE_PREF_NAME, Context.MODE_PRIVATE)
                .edit().remove(SESSION_RECORD).commit();
    }

    /**
     * Replaces any stored session record with the record's JSON text; a null record throws
     * NullPointerException before the editor is committed.
     */
    static void saveSessionRecord(Context context, SessionRecord record) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(SESSION_RECORD, record.getJSONObject().toString());
        editor.commit();
    }

    /**
     * Passes the caller's cell and VPN lists through to SessionRecord.fromJson. It returns null
     * when nothing is stored, when the text is empty, or when parsing throws any exception, which
     * is logged rather than propagated.
     */
    static SessionRecord getSessionRecord(Context context,
                            List<CellRecord> cellRecords, List<VpnRecord> vpnRecords) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        String record = preferences.getString(SESSION_RECORD, null);
        if (!StringUtils.isNullOrEmpty(record)) {
            try {
                JSONObject jsonRecord = new JSONObject(record);
                return SessionRecord.fromJson(jsonRecord, cellRecords, vpnRecords);
            } catch (Exception e) {
                ActivationTransaction.e(TAG, e.getMessage());
            }
        }

        return null;
    }

    static void saveHeartbeatTimestamp(Context context, long timestamp) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putLong(HEARTBEAT_CELL_USAGES, timestamp);
        editor.commit();
    }

    static long getHeartbeatTimestamp(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        // Yields 0 when no heartbeat timestamp has been saved yet.
        return preferences.getLong(HEARTBEAT_CELL_USAGES, 0);
    }

    /**
     * Loads the stored list, adds the new entry at the end and rewrites the full JSON array, so
     * each call costs time in proportion to the list size. If the stored text cannot be parsed,
     * getVpnRecords returns null, and the list restarts from just this record, replacing the
     * unreadable value.
     */
    static void saveVpnRecord(VpnRecord vpnRecord, Context context) {
        List<VpnRecord> currentRecords = getVpnRecords(context);
        if (currentRecords == null) {
            currentRecords = new ArrayList<VpnRecord>();
        }

        currentRecords.add(vpnRecord);
        JSONArray jsonArray = new JSONArray();
        for (VpnRecord record : currentRecords) {
            jsonArray.put(record.getJSONObject());
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(VPN_RECORDS, jsonArray.toString());
        editor.commit();
    }

    static void clearVpnRecords(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(VPN_RECORDS).commit();
    }

    static void clearLastVpnRecord(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(LAST_VPN_RECORD).commit();
    }

    static List<VpnRecord> getVpnRecords(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        // An absent key parses as an empty array, so null comes back only when the stored text is
        // not valid JSON.
        String jsonString = preferences.getString(VPN_RECORDS, "[]");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonString);
            return VpnRecord.fromJson(jsonArray);
        } catch (JSONException e) {
            ActivationTransaction.e(TAG, e.getMessage());
        }
        return null;
    }

    static void saveCellRecord(Context context, CellRecord cellRecord) {
        List<CellRecord> currentRecords = getCellRecords(context);
        if (currentRecords == null) {
            currentRecords = new ArrayList<CellRecord>();
        }

        currentRecords.add(cellRecord);
        JSONArray jsonArray = new JSONArray();
        for (CellRecord record : currentRecords) {
            JSONObject jsonObject = record.getJSONObject();

            // Records whose getJSONObject() returns null are dropped from the stored array,
            // including the one just appended.
            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(CELL_RECORDS, jsonArray.toString());
        editor.commit();
    }

    static void clearCellRecords(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(CELL_RECORDS).commit();
    }

    static List<CellRecord> getCellRecords(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        // As with VPN records, a missing key reads as an empty array, and null is returned only
        // for text that fails to parse.
        String jsonString = preferences.getString(CELL_RECORDS, "[]");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonString);
            return CellRecord.fromJson(jsonArray);
        } catch (JSONException e) {
            ActivationTransaction.e(TAG, e.getMessage());
        }
        return null;
    }

    static void saveLastVpnRecord(VpnRecord vpnRecord, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(LAST_VPN_RECORD, vpnRecord.getJSONObject().toString());
        editor.commit();
    }

    static VpnRecord getLastVpnRecord(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        // Returns null when nothing is stored or the stored text is empty; otherwise parsing is
        // left to VpnRecord.fromJson(String).
        String jsonString = preferences.getString(LAST_VPN_RECORD, null);
        if (!StringUtils.isNullOrEmpty(jsonString)) {
            return VpnRecord.fromJson(jsonString);
        }
        return null;
    }

    static void saveLastCellRecord(Context context, CellRecord cellRecord) {
        // Writes only when both the record and its JSON form are non-null; otherwise the
        // previously saved last cell record stays in place.
        if (cellRecord != null) {
            JSONObject jsonRecord = cellRecord.getJSONObject();
            if (jsonRecord != null) {
                SharedPreferences.Editor editor = context.getSharedPreferences(
                        USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
                editor.putString(LAST_CELL_RECORD, jsonRecord.toString());
                editor.commit();
            }
        }
    }

    static void clearLastCellRecord(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(LAST_CELL_RECORD).commit();
    }

    static CellRecord getLastCellRecord(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        String jsonString = preferences.getString(LAST_CELL_RECORD, null);
        if (StringUtils.isNullOrEmpty(jsonString)) {
            return null;
        }
        return CellRecord.fromJson(jsonString);
    }

    static void saveSessionIds(Context context, String sessionId, String baseSessionId) {
        // Both ids go into the same editor and a single commit, so they are written together.
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(BASE_SESSION_ID, baseSessionId);
        editor.putString(SESSION_ID, sessionId);
        editor.commit();
    }

    static String getSessionId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USAGE_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(SESSION_ID, null);
    }

    static String getBaseSessionId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(USAGE_PREF_NAME, Context.MODE_PRIVATE);
        return prefs.getString(BASE_SESSION_ID, null);
    }

    static void clearSessionIds(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        // Each remove is committed separately, so the second commit writes the base id removal on
        // its own.
        editor.remove(SESSION_ID).commit();
        editor.remove(BASE_SESSION_ID).commit();
    }

    static void saveInactiveCellularRating(Context context, int rating) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putInt(INACTIVE_CELLULAR_RATING, rating);
        editor.commit();
    }

    static int getInactiveCellularRating(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        // -1 marks that no rating has been saved.
        return preferences.getInt(INACTIVE_CELLULAR_RATING, -1);
    }

    static void clearInactiveCellularRating(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(INACTIVE_CELLULAR_RATING).commit();
    }

    /**
     * Replaces the whole stored speed list rather than appending to it. A null list leaves the
     * stored value untouched, an empty list stores an empty array, and records whose JSON form is
     * null are left out.
     */
    static void saveSpeedRecords(Context context, List<SpeedRecord> speedRecords) {
        if (speedRecords == null) {
            return;
        }


        JSONArray jsonArray = new JSONArray();
        for (SpeedRecord record : speedRecords) {
            JSONObject jsonObject = record.getJSONObject();

            if (jsonObject != null) {
                jsonArray.put(jsonObject);
            }
        }

        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(INACTIVE_SPEED_RECORD, jsonArray.toString());
        editor.commit();
    }

    static List<SpeedRecord> getInactiveSpeedRecords(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE);
        // A missing key reads as an empty array, and null is returned only when stored text fails
        // to parse.
        String jsonString = preferences.getString(INACTIVE_SPEED_RECORD, "[]");
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(jsonString);
            return SpeedRecord.fromJson(jsonArray);
        } catch (JSONException e) {
            ActivationTransaction.e(TAG, e.getMessage());
        }
        return null;

    }

    static void clearInactiveSpeedRecord(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(
                USAGE_PREF_NAME, Context.MODE_PRIVATE).edit();
        editor.remove(INACTIVE_SPEED_RECORD).commit();
    }
}
