/*
 * Stand-in for the configuration entry of the ISEEL crypto library (com.cytaren.iSEEL), which
 * cannot be had. The app hands it its context once the data migration has run; the stand-in's
 * crypto (IseelCrypto) takes its key with each call, so the context is all it keeps. Only the
 * member the app calls.
 */
package com.cytaren.iSEEL;

import android.content.Context;

public class IseelConfig {

    private static Context context;

    public static synchronized void setConfig(Context appContext) {
        context = appContext;
    }
}
