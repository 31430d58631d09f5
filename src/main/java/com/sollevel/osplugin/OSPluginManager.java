package com.sollevel.osplugin;

import android.content.Context;
import android.location.LocationManager;

/**
 * Hands out the platform services the app reaches through the OS plugin.
 */
public class OSPluginManager {

    private static OSPluginManager instance;

    private final Context context;

    private OSPluginManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized OSPluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new OSPluginManager(context);
        }
        return instance;
    }

    /**
     * The system's location manager, or null when the device has none.
     */
    public LocationManager getLocationManagerInstance() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
