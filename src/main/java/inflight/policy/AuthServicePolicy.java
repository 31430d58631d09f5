/*
 * Holds one auth method's settings: API entries keyed by PolicyKey category and portals keyed by
 * referral id, both kept in insertion order. The parser fills the maps, and copies are handed to
 * the loader and its callers through clone.
 */
package inflight.policy;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AuthServicePolicy {

	public AuthServicePolicy(String method) {
	
		this.authMethod = method;
	}
	
	/**
	 * Builds a new policy with the same method and new maps in the same key order, copying each
	 * Api field by field.
	 */
	public AuthServicePolicy clone () {
		AuthServicePolicy clonePolicy = new AuthServicePolicy(authMethod);
		
		for (Map.Entry<PolicyKey, Api> entry : apis.entrySet()) {
			clonePolicy.apis.put(entry.getKey(), entry.getValue().clone());
		}
		for (Map.Entry<String, Portal> entry : portals.entrySet()) {
			clonePolicy.portals.put(entry.getKey(), entry.getValue());
		}
		return clonePolicy;
	}
	
	public static class Api {
		public String url;
		public String userAgent;
		public int retryInterval;
		public Api clone () {
			Api clone = new Api();
			clone.url = url;
			clone.userAgent = userAgent;
			clone.retryInterval = retryInterval;
			return clone;
		}
		
		public String toString () {
			return "Api{url=\"" + url + "\", userAgent=\"" + userAgent + "\", retryInterval=" + retryInterval + "}";
		}
	}
	
	public static class Portal {
		public String airlineCode;
		/**
		 * Kept as the raw attribute string from the policy file, not parsed into a boolean.
		 */
		public String userVisible;
		public String url;
		public String userAgent;
		
		public Portal clone () {
			Portal clone = new Portal();
			clone.airlineCode = airlineCode;
			clone.userVisible = userVisible;
			clone.url = url;
			clone.userAgent = userAgent;
			return clone;
		}
		
		public String toString () {
			// Prints only the airline code and visibility, not url or userAgent.
			return "Portal{airlineCode=\"" + airlineCode + "\", userVisible=" + userVisible + "\"}";
		}
	}
	
	public final String authMethod;
	/**
	 * Declared as HashMap, but LinkedHashMap instances keep entries in the order the parser added
	 * them.
	 */
	HashMap<PolicyKey, Api> apis = new LinkedHashMap<>();
	HashMap<String, Portal> portals = new LinkedHashMap<>();
	
	public Api getApi (PolicyKey category) {
		// Null when this policy has no API for the category.
		return apis.get(category);
	}
}
