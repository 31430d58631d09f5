/*
 * Keeps DS registration values in the private preferences file "DsPref" behind a singleton. The
 * device id lives in a separate "hotspot" file, reached through static methods that need only a
 * Context. Each setter writes with commit, so the change is on disk when the setter returns.
 */
package app.policy;

import android.content.Context;
import android.content.SharedPreferences;

import app.device.Logger2;

public class DsPreferences
{

    private DsPreferences(Context context)
    {
        // Mode 0 is MODE_PRIVATE, and only the Context from the first getInstance call is ever
        // used.
        preferences = context.getSharedPreferences("DsPref", 0);
    }

    public static synchronized DsPreferences getInstance(Context context)
    {
        if(instance == null)
            instance = new DsPreferences(context);
        return instance;
    }

    public static String getPrefDeviceId(Context context)
    {
        return context.getSharedPreferences("hotspot", 0).getString("device-id", null);
    }

    // A missing id or the all-zero placeholder address counts as invalid.
    public static boolean isValidDeviceId(Context context)
    {
        // Any other non-null value counts as valid; no format check is made.
        String s = getPrefDeviceId(context);
        if(s == null)
        {
            Logger2.i("DsPref", new Object[] {
                "device id is null"
            });
            return false;
        } else
        {
            return !s.equalsIgnoreCase("02:00:00:00:00:00");
        }
    }

    public static void setPrefDeviceId(Context context, String s)
    {
        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("hotspot", 0).edit();
        editor.putString("device-id", s);
        editor.commit();
    }

    public void clearDsPref()
    {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        // Clears only "DsPref"; the device id in the "hotspot" file is kept.
        editor.clear();
        editor.commit();
    }

    public String getUuid()
    {
        // Returns an empty string, not null, when no UUID has been stored.
        return preferences.getString("devicescape_uuid", "");
    }

    public boolean isDsFirstConnection()
    {
        // Defaults to true, so a fresh store reads as not yet connected until
        // setFirstConnectionDone runs.
        return preferences.getBoolean("first_connection", true);
    }

    public boolean isDsRegistered()
    {
        // Defaults to false until setDsRegistered(true) is written.
        return preferences.getBoolean("devicescape_registered", false);
    }

    public void setDsRegistered(boolean flag)
    {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("devicescape_registered", flag);
        editor.commit();
    }

    public void setFirstConnectionDone()
    {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("first_connection", false);
        editor.commit();
    }

    public void setUUID(String s)
    {
        android.content.SharedPreferences.Editor editor = preferences.edit();
        editor.putString("devicescape_uuid", s);
        editor.commit();
    }

    private static DsPreferences instance;
    private SharedPreferences preferences;
}
