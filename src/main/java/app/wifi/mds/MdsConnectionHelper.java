package app.wifi.mds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The state of the mobile data connection, read from ConnectivityManager and TelephonyManager.
 */
public final class MdsConnectionHelper {

    private MdsConnectionHelper() {
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getMobileInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm != null) ? cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) : null;
    }

    /**
     * True while mobile data is connected.
     */
    public static boolean isMdsConnected(Context context) {
        NetworkInfo info = getMobileInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True while mobile data is connected through a roaming network.
     */
    @SuppressWarnings("deprecation")
    public static boolean isMdsRoaming(Context context) {
        NetworkInfo info = getMobileInfo(context);
        return info != null && info.isConnected() && info.isRoaming();
    }

    /**
     * The class of the mobile network ("2G", "3G", "4G", "5G"), "" when it is not known.
     */
    @SuppressWarnings("deprecation")
    public static String getNetworkClass(Context context) {
        NetworkInfo info = getMobileInfo(context);
        int type = (info != null) ? info.getSubtype() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "";
        }
    }

    /**
     * The mobile network in use, null when mobile data is not connected.
     */
    public static MdsNetworkInfo getMdsNetworkInfo(Context context) {
        if (!isMdsConnected(context)) {
            return null;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = (tm != null) ? tm.getSimOperatorName() : "";
        return new MdsNetworkInfo(operator, getNetworkClass(context), isMdsRoaming(context));
    }
}
