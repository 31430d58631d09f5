/*
 * Static store for UI state in the private "ui_pref" preferences file. init must run before any
 * other method, or prefs is null and each call throws.
 */
package com.fendaTro.OpenMobile.support;

import android.content.Context;
import android.content.SharedPreferences;

public class UiPreferences {

    private static SharedPreferences prefs = null;

    public static synchronized String getLastBatteryOptimizationState() {
        // Returns "unknown" until a state has been saved.
        return prefs.getString("last_battery_optimization_state", "unknown");
    }

    public static long getTimestamp(Context context) {
        // Returns 0 when no registration timestamp has been stored; the context argument is not
        // read.
        return prefs.getLong("registration_timestamp", 0);
    }

    public static void init(Context c) {
        prefs = c.getSharedPreferences("ui_pref", Context.MODE_PRIVATE);
    }

    public static synchronized void setBatteryOptimizationState(String state) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("last_battery_optimization_state", state);
        editor.commit();
    }

    public static void setTimestamp(Context context, long timestamp) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("registration_timestamp", timestamp);
        // apply writes asynchronously, unlike the commit calls in the other setters.
        editor.apply();
    }

    public static synchronized void setUserInteractedWithWhitelistDialog(boolean visited) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("whitelist_dialog_shown", visited);
        editor.commit();
    }

}
