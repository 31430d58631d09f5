/*
 * Stand-in for the Devicescape hotspot SDK's CoreUtils, which cannot be had. Only the member the
 * app calls.
 */
package com.devicescape.hotspot.core;

import java.util.Locale;

public class CoreUtils {

    /** The BSSID as 12 lower-case hex digits, without separators; null stays null. */
    public static String stripBssid(String bssid) {
        return bssid == null ? null : bssid.replace(":", "").replace("-", "").toLowerCase(Locale.US);
    }
}
