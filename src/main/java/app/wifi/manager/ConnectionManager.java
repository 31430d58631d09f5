package app.wifi.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.sollevel.jsonlog.logger.JsonLogger;

import java.util.List;

/**
 * The state of the device's Wi-Fi radio and link, read from WifiManager and ConnectivityManager:
 * whether Wi-Fi is on and whether a Wi-Fi network is connected.
 */
public class ConnectionManager {

	private static final String TAG = "OM.WifiState";

	private static ConnectionManager instance;

	private final WifiManager wifiManager;
	private final ConnectivityManager connectivityManager;

	private ConnectionManager(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		wifiManager = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public static synchronized ConnectionManager getsInstance(Context context) {
		if (instance == null) {
			instance = new ConnectionManager(context);
		}
		return instance;
	}

	/**
	 * An SSID the system hides (e.g. without location permission) or none at all is not valid.
	 */
	public static boolean isValidSSID(String ssid) {
		String s = WifiNetwork.stripSsidQuotes(ssid);
		return s.length() > 0 && !s.equals("<unknown ssid>") && !s.equals("0x");
	}

	/**
	 * True while a Wi-Fi network is connected.
	 */
	@SuppressWarnings("deprecation")
	public boolean isConnected() {
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public boolean isWifiEnabled() {
		return wifiManager != null && wifiManager.isWifiEnabled();
	}

	/**
	 * One of the WifiManager.WIFI_STATE_* values.
	 */
	public int getWifiState() {
		return (wifiManager != null) ? wifiManager.getWifiState() : WifiManager.WIFI_STATE_UNKNOWN;
	}

	@SuppressWarnings("deprecation")
	public boolean enableWiFi(boolean enable) {
		if (wifiManager == null) {
			return false;
		}
		JsonLogger.i(TAG, "setWifiEnabled ", enable);
		return wifiManager.setWifiEnabled(enable);
	}

	/**
	 * The results of the latest scan; null when they cannot be read.
	 */
	public List<ScanResult> getScanResult() {
		try {
			return (wifiManager != null) ? wifiManager.getScanResults() : null;
		} catch (SecurityException e) {
			JsonLogger.e(TAG, "getScanResults: ", e.getMessage());
			return null;
		}
	}
}
