/*
 * Loads the inflight policy and answers which auth service policies apply to an SSID. initialize
 * clears three maps and then picks a config location: each candidate location's policy file is
 * read once for its store priorities, and the location with the highest priority wins. That
 * location's file is then parsed twice, once for networks, which fills servicesBySsid and
 * failoversBySsid, and once for auth services, which fills authServicesByMethod. getAuthServices
 * joins the SSID's list of method names with the method map. Before initialize runs, every lookup
 * gives an empty list.
 */
package inflight.policy;

import android.content.Context;

import app.device.Logger2;
import app.policy.DiagnosticTag;
import app.policy.DirectoryManager;
import app.core.policy.PolicyXmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InflightPolicyLoader {
	
	/**
	 * Copies are returned in the order the methods were listed for the SSID; an unknown SSID or
	 * one with no services gives an empty list.
	 */
	public List<AuthServicePolicy> getAuthServices (String ssid) {
		List<AuthServicePolicy> policies = new LinkedList<>();
		List<String> authStrings = servicesBySsid.get(ssid);
		if (authStrings != null && authStrings.size() > 0) {
			for (String authString : authStrings) {
				policies.add(authServicesByMethod.get(authString).clone());
			}
		}
		return policies;
	}
	
	public void initialize (Context context) {
		// Clearing first means a second initialize that finds no file leaves all maps empty rather
		// than holding results from an earlier load.
		clearCache ();
		loadConfig(context);
	}
	
	private DirectoryManager.ConfigLocation selectConfig (Context context) {
		// Maps each nonzero priority to the location that reported it; if both locations report
		// the same priority, the later put, AppBundle_OmClientConfig, replaces AppProfile.
		Map<Integer, DirectoryManager.ConfigLocation> skuToLocation = new LinkedHashMap<>();
		collectCandidate(DirectoryManager.ConfigLocation.AppProfile, context, skuToLocation);
		collectCandidate(DirectoryManager.ConfigLocation.AppBundle_OmClientConfig, context, skuToLocation);
		
		DirectoryManager.ConfigLocation selected = null;
		// Stays null when neither location produced a nonzero priority, and loadConfig then loads
		// nothing.
		if (!skuToLocation.isEmpty()) {
			PriorityComparator comparator = new PriorityComparator(this);
			// The comparator orders priorities ascending, so max picks the largest; e.g.
			// AppProfile reporting 5 and AppBundle_OmClientConfig reporting 3 selects AppProfile.
			Integer key = Collections.max(skuToLocation.keySet(), comparator);
			selected = skuToLocation.get(key);
		}
		return selected;
	}
	
	private void clearCache () {
		servicesBySsid.clear();
		authServicesByMethod.clear();
		failoversBySsid.clear();
	}
	
	private void collectCandidate(DirectoryManager.ConfigLocation location, Context context, Map<Integer, DirectoryManager.ConfigLocation> map) {
		DirectoryManager dirManager = DirectoryManager.getInstance(context);
		// Searches only the one location passed in, so each candidate is judged by its own file.
		File policyFile = dirManager.findConfigFile(new DirectoryManager.ConfigLocation[] {location}, policyFileSpec);
		if (policyFile != null && policyFile.exists()) {
			FileInputStream stream = null;
			
			try {
               stream = new FileInputStream(policyFile);
				PolicyStoreCollector infoListener = new PolicyStoreCollector(this, map, location);
         	   
         	   PolicyXmlReader policyXmlReader = new PolicyXmlReader(infoListener,
         			  policyFileSpec.getFullFilename());
         	   // Collect the priority of this config location
               policyXmlReader.readXML(stream);
            }
         
            catch (Exception e) {
         	   // A read failure is logged; any priorities put into the map before the failure stay
         	   // there.
         	   Logger2.e(tag, "Exception:", e.getMessage());
            }
			finally {
				// closeStream accepts null, which covers the case where the FileInputStream
				// constructor threw.
				closeStream(stream);
			}			
		}
	}
	
	private void parseAuthServices (File configFile) {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(configFile);
			AuthServiceParser parser = new AuthServiceParser(new AuthServiceCollector(this));
			parser.readXML(inputStream);
		}
		catch (Exception e) {
			Logger2.e(tag, e.getMessage());
		}
		finally {
			closeStream(inputStream);
		}
	}
	
	private void closeStream (FileInputStream stream) {
		if (stream != null) {
			try {
				stream.close();
			}
			catch (IOException e) {
				Logger2.e(tag, "IOException:", e.getMessage());
			}
		}
	}
	
	private void loadConfig(Context context) {
		DirectoryManager.ConfigLocation location = selectConfig(context);
		if (location != null) {
			// The file is looked up again for the chosen location, and each parse below opens its
			// own stream on it.
			File policyFile = DirectoryManager.getInstance(context).findConfigFile(new DirectoryManager.ConfigLocation[] {location}, policyFileSpec);
			if (policyFile != null && policyFile.exists()) {
				// Each parse catches and logs its own errors, so a failure in one still lets the
				// other run.
				parseNetworks(policyFile);
				parseAuthServices(policyFile);
			}
		}
	}
	
	private void parseNetworks (File configFile) {
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(configFile);
			NetworkPolicyParser parser = new NetworkPolicyParser(new NetworkInfoCollector (this));
			parser.readXML(inputStream);
		}
		catch (FileNotFoundException e) {
			Logger2.e(tag, e.getMessage());
		}
		catch (Exception e) {
			Logger2.e(tag, e.getMessage());
		}
		finally {
			closeStream(inputStream);
		}
	}
	
	private static final String tag = "SMC.InflightPolicy";
	private static final DiagnosticTag policyFileSpec = new DiagnosticTag("GlobalCMPolicy", "XML");
	
	/**
	 * Package-visible so the collectors can write into these maps during parsing.
	 */
	final HashMap<String, AuthServicePolicy> authServicesByMethod = new LinkedHashMap<>();
	final HashMap<String, List<PolicyFailover>> failoversBySsid = new LinkedHashMap<>();
	final HashMap<String, List<String>> servicesBySsid = new LinkedHashMap<>();
}
