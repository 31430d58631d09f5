/*
 * Appends each reported service name or failover to a per-SSID list in the loader, creating the
 * list on the first entry for that SSID. Entries keep document order and duplicates are kept.
 */
package inflight.policy;

import java.util.LinkedList;
import java.util.List;

class NetworkInfoCollector implements NetworkPolicyParser.NetworkPolicyListener {

	NetworkInfoCollector (InflightPolicyLoader loader) {
		this.loader = loader;
	}
	
	final InflightPolicyLoader loader;
	
	@Override
	public void updateFailOver(String ssid, PolicyFailover failover) {
		// A null SSID, reported for elements outside a Network, is used as a map key like any
		// other, since LinkedHashMap accepts a null key.
		if (loader.failoversBySsid.containsKey(ssid)) {
			loader.failoversBySsid.get(ssid).add(failover);
		}
		else {
			List<PolicyFailover> failovers = new LinkedList<PolicyFailover>();
			failovers.add(failover);
			loader.failoversBySsid.put(ssid, failovers);
		}
		
	}

	@Override
	public void updateNetworkInfo(String ssid, String supportedAuth) {
		if (loader.servicesBySsid.containsKey(ssid)) {
			loader.servicesBySsid.get(ssid).add(supportedAuth);
		}
		else {
			List<String> newList = new LinkedList<String>();
			newList.add(supportedAuth);
			loader.servicesBySsid.put(ssid, newList);
		}
		
	}
	

}
