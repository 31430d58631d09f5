package app.policy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The account activation's secrets in the user options ("user_option_pref", where
 * ActiveProfileManager reads them): the shared secret and the user's auth token. A process-wide
 * singleton.
 */
public class PrefStore
{
    private static final String PREFS = "user_option_pref";
    private static final String ACA_SECRET = "aca_secret";
    private static final String ACA_USER_AUTH_TOKEN = "aca_user_auth_token";

    private static PrefStore instance;

    private final SharedPreferences prefs;

    private PrefStore(Context context)
    {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized PrefStore getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new PrefStore(context);
        }
        return instance;
    }

    public void setACASecret(String secret)
    {
        prefs.edit().putString(ACA_SECRET, secret).commit();
    }

    public void setACAUserAuthToken(String token)
    {
        prefs.edit().putString(ACA_USER_AUTH_TOKEN, token).commit();
    }

    /**
     * Forgets the secret and the token (a deactivation).
     */
    public void clearPrefs()
    {
        prefs.edit().remove(ACA_SECRET).remove(ACA_USER_AUTH_TOKEN).commit();
    }
}
