package app.wifi.manager;

import android.net.wifi.WifiInfo;

/**
 * The SSID and BSSID of the current Wi-Fi connection, as the system reports them (the SSID
 * still quoted).
 */
public class WifiConnectionInfo {

	private final String ssid;
	private final String bssid;

	WifiConnectionInfo(WifiInfo info) {
		this.ssid = info.getSSID();
		this.bssid = info.getBSSID();
	}

	public String getSSID() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}
}
