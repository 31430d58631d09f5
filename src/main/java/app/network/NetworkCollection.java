/*
 * Keeps scanned Wi-Fi networks in a list alongside the active connection and MDS info, and answers
 * lookups by SSID, config key or network name. A single static lock guards the list for every
 * instance, including those made by clone() and copyCollection(). Both of those are shallow copies
 * that share the same network objects. setActiveNetwork() ties the active entry to a list element
 * found by SSID, so getColdNetworks() can drop that element when listing the rest.
 */
package app.network;

import android.os.Build;

import app.device.Logger2;
import app.device.StringUtils;
import app.wifi.manager.WifiNetwork;
import app.wifi.mds.MdsNetworkInfo;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;

import java.util.ArrayList;

/**
 * Container for a list of networks.
 */
public final class NetworkCollection
{
	private static final String TAG = "OM.NetworkCollection";
	
	private static final Object lock = new Object();	// synchronization
	
	private ArrayList<WifiNetwork> networks = new ArrayList<>();
	
	private ActiveNetworkInfo activeNetworkInfo;
	
	private MdsNetworkInfo mdsNetworkInfo;
	
	NetworkCollection() {
	}
	
	/**
	 * Formats one network for toString(). A disconnected network without authentication support,
	 * with SSID Home and BSSID aa:bb, gives "Home<aa:bb-o>". Otherwise the access type and
	 * confidence replace -o, and any status other than DISCONNECTED follows in parentheses.
	 */
	private String describeNetwork(WifiNetwork network)
	{
		StringBuilder sb = new StringBuilder();
		boolean accessNetwork = network.supportsAuthentication();
		sb.append(String.format("%s<%s", network.ssid, network.bssid));
		sb.append( (accessNetwork) ? String.format("-i(acc=%s, ocn=%d)>", network.getAccessType(), network.getThemisDerivedConfidence()) : "-o>");
		if(network.getConnectionStatus()!=ConnectionStatus.DISCONNECTED) {
			sb.append(String.format("(%s)", network.getConnectionStatus()));
		}
		return sb.toString();
	}
	
	void clear()
	{
		synchronized(lock) {
			networks.clear();
		}
	}
	
	/**
	 * With no active info set, nothing changes.
	 */
	void setNetworkScore(int score)
	{
		if(activeNetworkInfo!=null)
		{
			WifiNetwork network = activeNetworkInfo.getNetwork();
			network.score = score;
		}
	}
	
	void setMdsNetworkInfo(MdsNetworkInfo info)
	{
		mdsNetworkInfo = info;
	}
	
	void addNetwork(WifiNetwork network)
	{
		synchronized(lock)
		{
			networks.add(network);
		}
	}
	
	void setActiveNetwork(ConnectionMode connectionMode, WifiNetwork network, ConnectionStatus connectionStatus, int status, Object extras)
	{
		if(network==null) {
			return;
		}
		
		// Below API 28, an SSID that is null or empty is logged and rejected, and any earlier
		// active info is kept.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.P)		// android 9
		{
			if( StringUtils.isNullOrEmpty(network.ssid) ) {
				Logger2.e(TAG, "SSID null/empty not setting Active network");
				return;
			}
		}
		
		WifiNetwork existingNetwork = null;
		
		// On first use, the list element with the same SSID becomes the object that update()
		// refreshes. Later calls reuse the held object whatever the supplied SSID is, and copy the
		// new fields into it.
		if(activeNetworkInfo==null) {
			activeNetworkInfo = new ActiveNetworkInfo();
			existingNetwork = getNetwork(network.ssid);		// find the existing network
		} else {
			existingNetwork = activeNetworkInfo.getNetwork();
		}
		
		activeNetworkInfo.update(connectionMode, existingNetwork, network, connectionStatus, status, extras);
		
		Logger2.d(TAG, "set Active network success");
	}
	
	void addNetworks(ArrayList<WifiNetwork> list)
	{
		synchronized(lock)
		{
			networks.addAll(list);
		}
	}
	
	/**
	 * Unlike clone(), this clears access points on each network. The objects are shared, so this
	 * collection's networks lose them too.
	 */
	NetworkCollection copyCollection()
	{
		NetworkCollection collection = new NetworkCollection();
		
		synchronized(lock)
		{
			// access points are cleared on each network before it is shared with the copy
			for(WifiNetwork network: networks) {
				network.clearAccessPoints();
				collection.networks.add(network);
			}
			collection.activeNetworkInfo = activeNetworkInfo;
			collection.mdsNetworkInfo = mdsNetworkInfo;
		}
		return collection;
	}
	
	String describeMdsNetwork(MdsNetworkInfo network)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(String.format("MDS<%s:%s>", network.getSimOperatorName(), network.isRoaming() ? "(ROAMING)" : "(CONNECTED)" ));
		return sb.toString();
	}
	
	/**
	 * retains specified network, removes all others 
	 * @param networkRetain
	 */
	void retainOnly(WifiNetwork networkRetain)
	{
		// Keeps this list's own entry with the same SSID, not the argument. With no match or a
		// null argument, the list ends up empty.
		WifiNetwork retainNetwork = null;
		
		if(networkRetain!=null) {
			retainNetwork = getNetwork(networkRetain.getSSID());
		}
		
		synchronized(lock) {
			
			networks.clear();
			
			if(retainNetwork!=null) {
				networks.add(retainNetwork);
			}
		}
	}
	
	int size()
	{
		int count = 0 ;
		
		synchronized(lock) {
			count = networks.size();
		}
		
		return count;
	}
	
	/**
	 * clone
	 */
	@Override
	public NetworkCollection clone()
	{
		NetworkCollection newList = null;
		
		synchronized(lock)
		{
			newList = new NetworkCollection();
			
			newList.networks.addAll(networks);
			newList.activeNetworkInfo = activeNetworkInfo;
			newList.mdsNetworkInfo = mdsNetworkInfo;
			
		}
		return newList;
	}
	
	void clearActiveNetworkInfo()
	{
		this.activeNetworkInfo = null;
		Logger2.d(TAG, "removed ActiveNetworkInfo");
	}
	
	void clearMdsNetworkInfo()
	{
		if(mdsNetworkInfo!=null)
		{
			mdsNetworkInfo = null;
		}
	}
	
	/**
	 * find a network by its network name
	 * @param name 
	 */
	public WifiNetwork findNetwork(String name)
	{
		// Matches networkName, not SSID, ignoring case; name must be non-null.
		synchronized(lock) {
			for(WifiNetwork provider : networks) {
				// ignores case
				if(name.compareToIgnoreCase(provider.networkName)==0) {
					return provider;
				}
			}
		}
		
		return null;
	}
	
	public ActiveNetworkInfo getActiveNetworkInfo() {
		return activeNetworkInfo;
	}
	
	public ArrayList<WifiNetwork> getAllNetworks()
	{
		synchronized(lock) {
			ArrayList<WifiNetwork> list = new ArrayList<>();
			list.addAll(networks);
			return list;
		}
	}
	
	public ArrayList<WifiNetwork> getColdNetworks()
	{
		synchronized(lock)
		{
			// Build list of cold networks
			ArrayList<WifiNetwork> list = new ArrayList<>();
			
			list.addAll(networks);
			
			if(activeNetworkInfo!=null)
			{
				WifiNetwork activeNetwork = activeNetworkInfo.getNetwork();
				// The copy has the same order as networks, so the active element's index there is
				// also valid in the copy.
				int index = networks.indexOf(activeNetwork);
				
				// remove the active network to make the cold network
				if(index!=-1) {
					list.remove(index);
				}
			}
			
			return list;
		}
	}
	
	public MdsNetworkInfo getMdsNetwork()
	{
		return mdsNetworkInfo;
	}

	/**
	 * Exact, case-sensitive match that returns the first hit or null; SSID must be non-null.
	 */
	public WifiNetwork getNetwork(String SSID)
	{
		synchronized(lock)
		{
			for(WifiNetwork network : networks)
			{
				if(SSID.compareTo(network.ssid)==0) {
					return network;
				}
			}
		}
		
		return null;
	}
	
	public WifiNetwork getNetwork(String SSID, String configKey)
	{
		synchronized(lock)
		{
			for(WifiNetwork network : networks)
			{
				String listSSID = network.ssid;
				String listConfigKey = network.configKey;
				
				// Entries flagged exclusive are skipped even when both values match.
				if( SSID.compareTo(listSSID) == 0 && 
					configKey.compareTo(listConfigKey)==0 &&
					!network.isExclusive() ) {
					return network;
				}
			}
		}
		
		return null;
	}
	
	public WifiNetwork getNetworkCaseInsensitive(String SSID)
	{
		synchronized(lock)
		{
			for(WifiNetwork network : networks)
			{
				if(SSID.equalsIgnoreCase(network.ssid)) {
					return network;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		
		// Gives output such as Networks=3`Hot=[...] followed by `Cold=[...]. Hot appears only with
		// active info, and Cold lists the MDS entry first, then every network except the active
		// one.
		sb.append("Networks=").append(size());
		
		if(activeNetworkInfo!=null)
		{
			sb.append("`Hot=[");
			sb.append( describeNetwork(activeNetworkInfo.getNetwork()) );
			sb.append("] ");
		}
		
		sb.append(" `Cold=[");
		if(mdsNetworkInfo!=null) {
			sb.append(describeMdsNetwork(mdsNetworkInfo)).append(" ");
		}
		for(WifiNetwork network : getColdNetworks()) {
			sb.append(describeNetwork(network)).append(" ");
		}
		sb.append("]");
		
		return sb.toString();
	}
	
	
	public void updateNetwork(WifiNetwork network)
	{
		synchronized(lock)
		{
			String ssid = network.getSSID();
			// getNetwork() reenters the same lock, which Java monitors allow. A list match is
			// updated in place. Otherwise only an active network with exactly this SSID is
			// updated, and the network is never added.
			WifiNetwork existingNetwork = getNetwork(ssid);
			
			if(existingNetwork==null) {
				if(activeNetworkInfo!=null)
				{
					existingNetwork = activeNetworkInfo.getNetwork();
					if(existingNetwork != null) {
						if(ssid.compareTo(existingNetwork.ssid) == 0) {
							existingNetwork.copy(network);
						}
					}
				}
			} else {
				existingNetwork.copy(network);
			}
		}
	}
	
}
