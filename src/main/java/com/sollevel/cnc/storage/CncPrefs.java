package com.sollevel.cnc.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Holds polling, backoff and token state in the "cnc_pref" file. Unset longs read as 0 and unset
 * strings as empty.
 */
public class CncPrefs {
    private SharedPreferences prefs;
    private static CncPrefs instance = null;

    private CncPrefs(Context context) {
        prefs = context.getSharedPreferences("cnc_pref", 0);
    }

    /**
     * Only the first caller's context is used. Later contexts are ignored.
     */
    public static synchronized CncPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new CncPrefs(context);
        }
        return instance;
    }

    /**
     * Set next cnc hello poll value, only when positive.
     */
    public void setNextCncHelloPollValue(long poll) {
        Editor editor = prefs.edit();
        // Zero or negative values are dropped, so a missing poll value (parsed as 0) cannot
        // overwrite the last stored one.
        if (poll > 0) {
            editor.putLong("next_cnc_poll_value", poll);
            editor.commit();
        }
    }

    /**
     * return cnc token
     */
    public String getCncToken() {
        // Uses a different key from CncJobPrefs' "last_saved_cnc_token". Nothing here keeps the
        // two in step.
        return prefs.getString("cnc_token", "");
    }

    /**
     * Save cnc token
     */
    public void setCncToken(String saveCncToken) {
        Editor editor = prefs.edit();
        editor.putString("cnc_token", saveCncToken);
        editor.commit();
    }

    /**
     * Return last cnc backoff time
     */
    public long getLastCncBackOffTime() {
        return prefs.getLong("cnc_last_backoff_time", 0);
    }

    /**
     * Set cnc backoff time
     */
    public void setCncBackOffTimeInMs(long backOffTimeInMs) {
        Editor editor = prefs.edit();
        editor.putLong("cnc_last_backoff_time", backOffTimeInMs);
        editor.commit();
    }

    /**
     * Return cnc exponential retry back off time duartion
     */
    public long getLastExponentialBackOffMin() {
        // Stored in minutes, unlike the millisecond values next to it.
        return prefs.getLong("cnc_last_exponential_backoff_min", 0);
    }

    /**
     * Set exponential backoff min
     */
    public void setCncExponentialBackoffMin(long duartionInMin) {
        Editor editor = prefs.edit();
        editor.putLong("cnc_last_exponential_backoff_min", duartionInMin);
        editor.commit();
    }

    /**
     * Return next cnc hello polling time
     */
    public long getNextCncHelloPollTimeInMs() {
        // A timestamp in ms under "next_cnc_hello_poll". This is a separate key from
        // "next_cnc_poll_value".
        return prefs.getLong("next_cnc_hello_poll", 0);
    }

    /**
     * Set next cnc hello polling time, only when positive.
     */
    public void setNextCncHelloPollTimeInMs(long timestamp) {
        Editor editor = prefs.edit();
        // Zero or negative timestamps are ignored and the previous value stays.
        if (timestamp > 0) {
            editor.putLong("next_cnc_hello_poll", timestamp);
            editor.commit();
        }
    }

    /**
     * Return CNC exponential retry count
     */
    public long getCncExponentialRetryCount() {
        return prefs.getLong("cnc_exponential_retry_count", 0);
    }

    /**
     * Set cnc exponential retry count
     */
    public void setCncExponentialRetryCount(int count) {
        // The int is widened and stored with putLong so that getLong reads it. Storing it with
        // putInt would make getCncExponentialRetryCount throw ClassCastException.
        Editor editor = prefs.edit();
        editor.putLong("cnc_exponential_retry_count", count);
        editor.commit();
    }

    /**
     * Clear cnc pref
     */
    public void clearPref() {
        // Wipes every key in "cnc_pref", including token, backoff and poll state. CncJobPrefs is
        // not touched.
        Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Current network pack value.
     */
    public long getCurrentNetworkPackValue() {
        return prefs.getLong("current_network_pack_value", 0);
    }

    /**
     * Set current network pack value.
     */
    public void setCurrentNetworkPackValue(long value) {
        Editor editor = prefs.edit();
        editor.putLong("current_network_pack_value", value);
        editor.commit();
    }
}
