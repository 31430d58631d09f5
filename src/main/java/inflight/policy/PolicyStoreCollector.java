/*
 * Receives store entries while a candidate policy file is read and records each nonzero priority
 * as a key mapped to the location being read. The loader then picks the location with the highest
 * recorded priority.
 */
package inflight.policy;

import app.core.device.ParseUtils;
import app.policy.DirectoryManager;
import app.core.policy.PolicyXmlReader;

import java.util.Map;

class PolicyStoreCollector implements PolicyXmlReader.StoreInfoListener {

	PolicyStoreCollector (InflightPolicyLoader loader, Map map, DirectoryManager.ConfigLocation source) {
		this.loader = loader;
		this.map = map;
		this.source = source;
	}
	
	final InflightPolicyLoader loader;
	final Map map;
	final DirectoryManager.ConfigLocation source;
	
	@Override
	public void addStoreInfo(String ssid, String ieee11i, String pwdEntrySupported, String priority) {
		int value = ParseUtils.getInteger(priority);
		// Zero priorities are skipped, so a location whose entries all give 0 never becomes a
		// candidate.
		if (value != 0) {
			map.put(value, source);
		}
	}

	
	
}
