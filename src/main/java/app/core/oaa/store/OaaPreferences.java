package app.core.oaa.store;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where open access authentication keeps its pending records between runs: the session records
 * not yet taken by the server, and the start times of the running sessions, each as one JSON
 * string.
 */
public class OaaPreferences {

    private static final String prefsName = "oaa_prefs";
    private static final String recordKey = "session_records";
    private static final String startDataKey = "session_start_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public static String getRecord(Context context) {
        return prefs(context).getString(recordKey, null);
    }

    public static boolean setRecord(Context context, String record) {
        return prefs(context).edit().putString(recordKey, record).commit();
    }

    public static String getSessionStartData(Context context) {
        return prefs(context).getString(startDataKey, null);
    }

    public static boolean setSessionStartData(Context context, String startData) {
        return prefs(context).edit().putString(startDataKey, startData).commit();
    }
}
