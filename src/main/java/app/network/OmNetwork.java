/*
 * Groups network entries that share an SSID, keyed by BSSID, with the SSID taken from the network
 * passed to the constructor.
 */
package app.network;

import app.wifi.manager.WifiNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * aggregation of WifiNetworks with same SSID
 */
public class OmNetwork 
{
	public String ssid;

	/**
	 * WifiNetworks, keyed by BSSID
	 */
	private HashMap <String, WifiNetwork> wifiNetworksByBssid = new HashMap<String, WifiNetwork>();  
	

	public OmNetwork (WifiNetwork wifiNetwork) {
		this.ssid = wifiNetwork.ssid;
		addWifiNetwork(wifiNetwork);
	}
	
	public void addWifiNetwork(WifiNetwork wifiNetwork) {
		// A later entry with the same BSSID replaces the earlier one, and the SSID is not checked
		// here.
		this.wifiNetworksByBssid.put((wifiNetwork.bssid), wifiNetwork);
	}
	
	/**
	 * Returns a new list in HashMap order, which is unspecified.
	 */
	public List<WifiNetwork> getWifiNetworks() {
		List <WifiNetwork>networks = new ArrayList<WifiNetwork> ();
		for (Map.Entry<String, WifiNetwork> entry : wifiNetworksByBssid.entrySet()) {
			networks.add(entry.getValue());
		}
		return networks;
	}

}
