/*
 * Stand-in for the Devicescape hotspot SDK's HotspotSessionReporter, which cannot be had: it
 * would report a hotspot session to the Devicescape service; here it writes the end of the session
 * to the log. Only the members the app calls.
 */
package com.devicescape.hotspot.core;

import android.content.Context;
import android.util.Log;

public class HotspotSessionReporter {

    private final boolean userInitiated;

    public HotspotSessionReporter(Context context, boolean userInitiated) {
        this.userInitiated = userInitiated;
    }

    public void sessionEnded() {
        Hotspot.hotspotLog("HotspotSessionReporter", "session ended, user initiated=" + userInitiated);
    }
}
