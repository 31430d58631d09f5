package app.oaa.store;

import android.content.Context;

/**
 * The preferences of open-access authentication (OAA), cleared when the client is deactivated.
 */
public class OaaPrefs {
    private static final String PREFS_NAME = "oaa_prefs";

    public static void clearOAAPrefs(Context context) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
