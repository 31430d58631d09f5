package app.wifi.manager;

import com.sollevel.jsonlog.logger.JsonLogger;

/**
 * Enables one saved network on its own thread, since the call can block on some devices.
 */
class EnableNetworkTask implements Runnable {

	final WifiConnectionManager owner;
	final int networkId;
	final boolean disableOthers;

	EnableNetworkTask(WifiConnectionManager owner, int networkId, boolean disableOthers) {
		this.owner = owner;
		this.networkId = networkId;
		this.disableOthers = disableOthers;
	}

	@Override
	public void run() {
		boolean enabled = owner.wifiManager.enableNetwork(networkId, disableOthers);
		JsonLogger.i("OM.WifiManager", "enableNetwork(", networkId, ", ", disableOthers, ") returned ", enabled);
	}
}
