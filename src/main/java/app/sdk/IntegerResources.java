package app.sdk;

import de.telekom.gca.R;

/**
 * The engine's integer settings, by resource id.
 */
public final class IntegerResources {

    public static final int autoconnect_user_suspend_interval = R.integer.autoconnect_user_suspend_interval;
    public static final int autoconnect_disconnect_lag_interval = R.integer.autoconnect_disconnect_lag_interval;

    private IntegerResources() {
    }
}
