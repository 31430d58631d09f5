package com.sollevel.conn.util;

import android.content.Context;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

/**
 * Keeps the web view cookies of login pages persisted.
 */
public final class CookieSync {

    private CookieSync() {
    }

    /**
     * From Lollipop the cookie manager persists by itself and is only flushed; before that the
     * sync manager is created and started.
     */
    @SuppressWarnings("deprecation")
    public static void startCookieSync(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.createInstance(context).startSync();
        }
    }
}
