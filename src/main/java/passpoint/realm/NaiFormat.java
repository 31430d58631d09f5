/*
 * Holds an NAI format string with its placeholder words rewritten to percent tokens, and builds an
 * NAI from it. Subclasses set the format in their constructors through normalizeToNaiFormat.
 * getNaiString passes the format, each non-null string argument and the flags to NaiBuilder and
 * returns the builder's result.
 */
package passpoint.realm;

import app.device.NaiBuilder;
import app.policy.DirectoryManager;

import com.sollevel.jsonlog.logger.JsonLogger;

public class NaiFormat {

	private String tag = "Format";

	
	/**
	 * Set once by subclass constructors; a null input format is stored as an empty string.
	 */
	protected String format;
	
	public String getNaiString(DirectoryManager dm,
			boolean iseelEnabled,
			boolean dynPasswordAuthEnabled, 
			String uniqueSid,
			String mdn,
			String userName,
			String domain,
			String eccUserName,
			String providerPrefix,
			String providerSuffix,
			boolean isNetworkUSIDEnabled) {
		
		NaiBuilder builder = new NaiBuilder();
		
		builder.setAuthFormat(format);
		if (mdn != null) {
			builder.setCustomerPrefix(mdn);
		}
		if (userName != null) {
			builder.setUserName(userName);
		}
		if (domain != null) {
			builder.setDomain(domain);
		}
		if (providerPrefix != null) {
			builder.setProviderPrefix(providerPrefix);
		}
		if (providerSuffix != null) {
			builder.setProviderSuffix(providerSuffix);
		}
		if (eccUserName != null) {
			builder.setEccUserName(eccUserName);
		}
	
		// The flags are always set, while null string arguments are never passed to the builder.
		builder.setNetworkUSIDEnabled(isNetworkUSIDEnabled);
	
		if (uniqueSid != null) {
			builder.setUniqueSID(uniqueSid);
		}
		if (mdn != null) {
			builder.setCustomerPrefix(mdn);
		}
		
		builder.setiSEELEnabled(iseelEnabled);
		builder.setDynPasswordAuthEnabled(dynPasswordAuthEnabled);
		return builder.naiString(dm);
	}
	
	/*
	 * Return the NAI format string
	 */
	public String getValue()
	{
		return this.format;
	}
	
	/**
	 * Regex alternations matching only the two listed spellings, so "USERNAME" or "DOMAIN" are
	 * left unchanged.
	 */
	private static String usernamePattern = "Username|username";
	private static String prefixPattern =  "<Prefix>|<prefix>";
	private static String percentPattern = "%p";
	private static String domainPattern = "Domain|domain";
	
	/*
	 * Called to convert the format to wpa format
	 * e.g. username@example.com is replaced by %u@example.com
	 */
	/*
	 * Called to convert the format to wpa/android wpa i.e. replace all the pattern match strings to
	 * the android/WPA compatible format
	 */

	protected String normalizeToNaiFormat(String format)
	{
		if (format == null) {
			JsonLogger.e(tag, "format is null");
			// A null format is logged and becomes an empty string rather than null.
			return "";
		}

		String returnString = format;
		// E.g. "<prefix>username@domain" becomes "<prefix>%u@domain", then "%a%u@domain", then
		// "%a%u@%d".
		returnString = returnString.replaceAll(usernamePattern, "%u");
		returnString = returnString.replaceAll(prefixPattern, "%a");
		returnString = returnString.replaceAll(percentPattern, "%p");
		returnString = returnString.replaceAll(domainPattern, "%d");
		
		return returnString;
		
	}

}
