package core.client.util;

import android.net.wifi.WifiManager;

/**
 * Wi-Fi signal strength conversions.
 */
public class SignalUtils {

    /**
     * A received signal strength in dBm as a percentage, 0 to 100, on the system's scale.
     */
    public static int convertWifiDbmToPercentage(int dbm) {
        return WifiManager.calculateSignalLevel(dbm, 101);
    }
}
