package app.wifi.manager;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

import connection.ConnectionManager;
import connection.Credentials;

import java.util.Locale;

/**
 * The Wi-Fi link of the connection manager. It owns the WifiConnectionManager that talks to the
 * system and hands every link event it reports to the connection state machine.
 */
public class WifiStateMachine implements WifiConnectionManager.WifiLinkListener {

	private static final String TAG = "OM.WifiStateMachine";

	private final ConnectionManager owner;
	private final WifiConnectionManager linkManager;

	/**
	 * Must be built on a thread with a Looper: the link manager's timeouts run on it.
	 */
	public WifiStateMachine(Context context, ConnectionManager owner) {
		this.owner = owner;
		this.linkManager = new WifiConnectionManager(context, this);
		linkManager.initialize();
	}

	@Override
	public void onWifiLinkNotification(WifiLinkEvent event) {
		JsonLogger.i(TAG, "link event ", event);
		owner.postEvent(event);
	}

	public boolean connect(WifiNetwork network, Credentials credentials) {
		return linkManager.connect(network, credentials);
	}

	/**
	 * Drops the network's saved configuration; where that is not possible the configuration is
	 * only disabled.
	 */
	public void removeNetworkConfigOrDisable(WifiNetwork network) {
		if (!linkManager.removeNetworkConfig(network)) {
			linkManager.disableNetwork(network);
		}
	}

	public boolean disableNetwork(WifiNetwork network) {
		return linkManager.disableNetwork(network);
	}

	public boolean disconnect() {
		return linkManager.disconnect();
	}

	public boolean delete(WifiNetwork network, boolean isCalledFromDisconnect) {
		return linkManager.delete(network, isCalledFromDisconnect);
	}

	public boolean updateKey(WifiNetwork network) {
		return linkManager.updatekey(network);
	}

	public boolean saveConfiguration(WifiNetwork network, Credentials credentials) {
		return linkManager.saveConfiguration(network, credentials);
	}

	public boolean savePasspointConfiguration(PasspointNetwork network, Credentials credentials, String friendlyName) {
		return linkManager.savePasspointConfiguration(network, credentials, friendlyName);
	}

	public void removePasspointConfiguration(String friendlyName) {
		linkManager.removePasspointConfiguration(friendlyName);
	}

	public WifiConfiguration findConfiguration(String ssid, String security) {
		return linkManager.findConfig(ssid, security);
	}

	public int calculateSignalLevel(int rssi, int numLevels) {
		return linkManager.calculateSignalLevel(rssi, numLevels);
	}

	public boolean isAssociated() {
		return linkManager.isAssociated();
	}

	/**
	 * The SSID and BSSID of the current connection, null when the system reports none.
	 */
	public WifiConnectionInfo getWifiConnectionInfo() {
		WifiInfo info = linkManager.getConnectionInfo();
		return (info != null) ? new WifiConnectionInfo(info) : null;
	}

	/**
	 * The IPv4 address of the Wi-Fi interface in dotted form, "" while it has none.
	 */
	public String getIpAddress() {
		WifiInfo info = linkManager.getConnectionInfo();
		int ip = (info != null) ? info.getIpAddress() : 0;
		if (ip == 0) {
			return "";
		}
		return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
	}
}
