package app.network.util;

import java.util.Locale;

/**
 * The form in which the engine writes BSSIDs: six lower-case hex pairs joined by ':'.
 */
public final class OmFormat {

    private OmFormat() {
    }

    /**
     * Converts a BSSID written with ':' or '-' separators, or none, e.g. "00-1A-2B-3C-4D-5E" or
     * "001A2B3C4D5E", to "00:1a:2b:3c:4d:5e". Null stays null; text that is not twelve hex digits
     * is returned as it is.
     */
    public static String convertToOMFormat(String bssid) {
        if (bssid == null) {
            return null;
        }
        String hex = bssid.replace(":", "").replace("-", "").trim();
        if (!hex.matches("[0-9A-Fa-f]{12}")) {
            return bssid;
        }
        hex = hex.toLowerCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
