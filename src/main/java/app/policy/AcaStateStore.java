package app.policy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account activation (ACA) migration's state, kept across restarts in the "aca_state_pref"
 * preferences: the screen the migration shows (the ordinal of the migration's UI state, 0 when
 * none), and whether the account was deactivated, with the client's base version at that time.
 */
public class AcaStateStore
{
    private static final String PREFS = "aca_state_pref";
    private static final String UI_STATE = "aca_ui_state";
    private static final String DEACTIVATED = "aca_deactivated";
    private static final String CLIENT_BASE_VERSION = "aca_client_base_version";

    private static SharedPreferences prefs(Context context)
    {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static int getAcaUIState(Context context)
    {
        return prefs(context).getInt(UI_STATE, 0);
    }

    public static void setAcaUIState(Context context, int state)
    {
        prefs(context).edit().putInt(UI_STATE, state).commit();
    }

    public static boolean getAcaDeactivated(Context context)
    {
        return prefs(context).getBoolean(DEACTIVATED, false);
    }

    public static int getClienBaseVersion(Context context)
    {
        return prefs(context).getInt(CLIENT_BASE_VERSION, 0);
    }

    public static void setAcaDeactivationStateAndVersion(Context context, boolean deactivated, int clientBaseVersion)
    {
        prefs(context).edit().putBoolean(DEACTIVATED, deactivated).putInt(CLIENT_BASE_VERSION, clientBaseVersion).commit();
    }
}
