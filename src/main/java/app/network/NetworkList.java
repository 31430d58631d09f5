/*
 * Holds a list of networks guarded by a per-instance lock, with lookup by exact SSID and config
 * key and a way to shrink the list to one entry.
 */
package app.network;

import app.wifi.manager.WifiNetwork;

import java.util.ArrayList;

/**
 * holds a list of networks
 */
final public class NetworkList
{
	private final Object lock = new Object();
	
	private ArrayList<WifiNetwork> networks = new ArrayList<>();
	
	NetworkList() {
	}
	
	void clear()
	{
		synchronized(lock) {
			networks.clear();
		}
	}
	
	void add(WifiNetwork network)
	{
		synchronized(lock) {
			networks.add(network);
		}
	}
	
	/**
	 * remove all networks except the specified one
	 * @param exceptNetwork
	 */
	public void clearExcept(WifiNetwork exceptNetwork)
	{
		// The entry kept is this list's own match on SSID and config key. With no match or a null
		// argument, the list is emptied.
		WifiNetwork except = null;
		
		if(exceptNetwork!=null) {
			except = getNetwork(exceptNetwork.getSSID(), exceptNetwork.configKey);
		}
		
		synchronized(lock) {
			networks.clear();
			
			if(except!=null) {
				networks.add(except);
			}
		}
	}
	
	public WifiNetwork getNetwork(String SSID, String configKey)
	{
		synchronized(lock)
		{
			for(WifiNetwork network : networks)
			{
				String listSSID = network.ssid;
				String listConfigKey = network.configKey;
				
				// Both arguments must be non-null.
				if( SSID.compareTo(listSSID) == 0 && 
					configKey.compareTo(listConfigKey)==0 )
					return network;
			}
		}
		
		return null;
	}
}
