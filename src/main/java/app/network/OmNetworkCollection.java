/*
 * Holds SSID groups and answers per-SSID and per-BSSID queries over their network entries.
 * getWifiNetworks() is the common lookup: it finds the group by exact SSID and returns a fresh
 * list of its entries, or null when no group matches. The BSSID, frequency and ranking methods
 * build on it. One per-instance lock guards the group list.
 */
package app.network;

import app.wifi.manager.WifiNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class OmNetworkCollection 
{
	
	private final Object lock = new Object();	// synchronization
	private ArrayList <OmNetwork> omNetworks = new ArrayList<OmNetwork> ();  
	
	OmNetworkCollection() {
	}
	
	void clear() {
		synchronized(lock) {
			omNetworks.clear();
		}
	}
	/**
	 * remove all OMNetworks from list, leaving the specified one if it exists in the OMList
	 */
	void setSingleNetwork (WifiNetwork wifiNetwork) {
		// The group is found before the lock is taken, then the list is rebuilt with just that
		// group. An unknown SSID or a null network leaves the list empty.
		OmNetwork omNetwork = null;
		
		if (wifiNetwork != null) {
			omNetwork = getOMNetwork(wifiNetwork.getSSID());
		}
		
		synchronized(lock) {
			omNetworks.clear();
			if(omNetwork!=null) {
				omNetworks.add(omNetwork);
			}
		}
	}
		

	void addOmNetworks(ArrayList<OmNetwork> list)
	{
		synchronized(lock)
		{
			omNetworks.addAll(list);
		}
	}
	
	/**
	 * add each WifiNetwork to the OMNetwork with the same SSID, if there is one
	 */
	void associateWifiNetworks(List <WifiNetwork> wifiNetworks) {
		synchronized(lock) {
			// for each wifiNetwork, find the corresponding OMNetwork,
			// then add wifiNetwork to OmNetwork.
			for (WifiNetwork wifiNetwork: wifiNetworks) {
				// The SSID match is exact. Each entry is added only to the first matching group,
				// and entries with no group are dropped.
				for (OmNetwork omNetwork: omNetworks) {
					if (omNetwork.ssid.compareTo(wifiNetwork.ssid) == 0) {
						omNetwork.addWifiNetwork(wifiNetwork);
						break;
					}
				}
			}
		}
	}
	
	public ArrayList<OmNetwork> getAllOMNetworks()
	{
		synchronized(lock) {
			ArrayList<OmNetwork> list = new ArrayList<>();
			list.addAll(omNetworks);
			return list;
		}
	}	
	
	/**
	 * An unknown SSID gives an empty list rather than null.
	 */
	public List<String> getAssociatedBSSIDs(String ssid) {
		List <String> bssidsList = new ArrayList<String>();
		List <WifiNetwork> wifiNetworks = getWifiNetworks(ssid);
		if (wifiNetworks != null) {
			for (ListIterator<WifiNetwork> it = wifiNetworks.listIterator(); it.hasNext(); ) {
				bssidsList.add(it.next().bssid);
			}
		}
		return bssidsList;
	}
	
	public double getFrequencyValue(String ssid, String bssid) {
		// Stays -1 when the SSID has no group or no entry has the given BSSID.
		double frequency = -1;
		List <WifiNetwork> wifiNetworks = getWifiNetworks(ssid);
		if (wifiNetworks != null) {
			for (WifiNetwork wifiNetwork: wifiNetworks)
			{
				if(wifiNetwork.getBSSID()!=null && wifiNetwork.getBSSID().equals(bssid))
				{
					frequency = wifiNetwork.getFrequency();
					break;
				}
			}
		}
		return frequency;
	}
	
	public OmNetwork getOMNetwork(String SSID)
	{
		synchronized(lock)
		{
			for(OmNetwork network : omNetworks)
			{
				if(SSID.compareTo(network.ssid)==0) {
					return network;
				}
			}
		}
		
		return null;
	}
	
	public WifiNetwork getWiFiNetwork(String SSID, String BSSID) {
		synchronized(lock) {
		
			List <WifiNetwork> wifiNetworks = getWifiNetworks(SSID);
			WifiNetwork answerNetwork = null;
			if (wifiNetworks != null) {
				for (WifiNetwork wifiNetwork: wifiNetworks)
				{
					if(wifiNetwork.getBSSID()!=null && wifiNetwork.getBSSID().equals(BSSID))
					{
						answerNetwork = wifiNetwork;
						break;
					}
				}
			}
			return answerNetwork;
		}
	}
	
	public List<WifiNetwork> getWifiNetworks(String SSID)
	{
		synchronized(lock) {
			OmNetwork omNetwork = getOMNetwork(SSID);
			if (omNetwork != null) {
				return omNetwork.getWifiNetworks();
			} else {
				return null;
			}
		}
	}
	
	public void setThemisRankingStatus(String ssid, int status) {
		List <WifiNetwork> wifiNetworks = getWifiNetworks(ssid);
		if (wifiNetworks != null) {
			// The returned list holds the same entry objects, so setting the status changes the
			// stored networks. An unknown SSID does nothing.
			for (ListIterator<WifiNetwork> it = wifiNetworks.listIterator(); it.hasNext(); ) {
				it.next().setThemisRankingStatus(status);
			}
		}
	}
	
}
