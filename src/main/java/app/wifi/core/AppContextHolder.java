/*
 * Holds the application context and connection manager in static fields; initialize is
 * package-private, and each call replaces both values.
 */
package app.wifi.core;

import android.content.Context;

import app.autoconnect.ConnectionManager;

public class AppContextHolder {

    private static Context appContext;
    private static ConnectionManager wifiController;

    /**
     * Stores the application context and the connection manager
     */
    static void initialize(Context context, ConnectionManager wifiController) {
        AppContextHolder.appContext = context;
        AppContextHolder.wifiController = wifiController;
    }
}
