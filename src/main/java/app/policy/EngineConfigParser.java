/*
 * Builds an engine configuration from XML. processXml handles the parser's current event and
 * matches the current element against the path arrays below, copying attributes on start tags and
 * element text on end tags into fields. Values inside a Directory element are held in
 * per-directory fields until that Directory closes. At that point they become one DirectoryEntry
 * and those fields are reset. AutoConnect Network attributes feed the WifiSettings holder and the
 * auto-connect getters. The directory-list methods share the instance lock.
 */
package app.policy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.device.AmIOnEntry;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EngineConfigParser extends XmlParserBase {
	public static final FilterSpec engineTag = new FilterSpec("Engine", "XML");
	private static final String cachedValue = null;

	private final String engineElement = "Engine";
	private final String serverInterfaceElement = "iPassServerInterface";
	private final String connectivityElement = "Connectivity";
	private final String amIOnElement = "AmIOn";
	private final String urlListElement = "UrlList";
	private final String urlEntryElement = "UrlEntry";
	private final String responseSubstringElement = "ResponseSubstring";
	private final String urlTag = "URL";
	private final String urlAttribute = "Url";
	private final String userAgentAttribute = "UserAgent";
	private final String networkDirectoryElement = "NetworkDirectory";
	private final String dialerIdServerElement = "DialerIdServer";
	private final String directoryElement = "Directory";
	private final String directoryFileNameElement = "DirectoryFileName";
	private final String platformsElement = "Platforms";
	private final String androidElement = "Android";
	private final String hotspotFinderUrlElement = "HotspotFinderURL";
	private final String directoryIdElement = "DirectoryID";
	private final String mediaElement = "Media";
	private final String accountElement = "Account";
	private final String authFormatAttribute = "AuthFormat";
	private final String iconElement = "Icon";
	private final String usidElement = "USID";
	private final String enabledAttribute = "Enabled";
	private final String forcedAutoConnectElement = "ForcedAutoConnect";
	private final String networkElement = "Network";
	private final String provisionerTypeAttribute = "ProvisionerType";
	private final String autoConnectElement = "AutoConnect";
	private final String autoConnectEligibleElement = "AutoConnectEligible";
	private final String supportedMediaElement = "SupportedMedia";
	private final String mobileElement = "Mobile";
	private final String enableSqmAttribute = "EnableSQMConnectionData";
	private final String hotspotFinderElement = "HotspotFinder";
	private final String inAppElement = "InApp";
	private final String hostnameElement = "Hostname";
	private final String webBasedElement = "WebBased";
	private final String hotspotFinderUrlValue = "HotspotFinderURL";
	private final String policyListElement = "PolicyList";
	private final String policyElement = "Policy";
	private final String fileElement = "File";
	private final String miscElement = "Misc";
	private final String sendLogsElement = "SendLogs";
	private final String emailToElement = "EmailTo";
	private final String emailTextElement = "EmailText";
	private final String resourceFileElement = "ResourceFile";
	private final String resourceIdElement = "ResourceID";
	private final String authenticationElement = "Authentication";
	private final String iseelElement = "ISEEL";
	private final String credentialsCheckElement = "CredentialsCheck";
	private final String publicKeyElement = "PublicKey";
	private final String keyVersionElement = "KeyVersion";
	private final String algorithmElement = "Algorithm";
	private final String supportedAttribute = "Supported";

	/**
	 * Each array lists element names from the Engine root downward, and processXml compares them
	 * with the parser's position through isCurrentPath, so the order of names matters.
	 */
	private final String[] engineInterfacePath = { "Engine", "iPassServerInterface", "DialerIdServer", "URL" };
	private final String[] networkDirectoryPath = { "Engine", "NetworkDirectory", "Directory", "DirectoryFileName" };
	private final String[] connectivityPath = { "Engine", "Connectivity", "AmIOn", "UrlList", "UrlEntry" };
	private final String[] platformsPath = { "Engine", "Platforms", "Android", "HotspotFinderURL" };
	private final String[] hotspotFinderUrlPath = { "Engine", "HotspotFinderURL" };
	private final String[] directoryIdPath = { "Engine", "NetworkDirectory", "Directory", "DirectoryID" };
	private final String[] mediaPath = { "Engine", "NetworkDirectory", "Directory", "Media" };
	private final String[] accountPath = { "Engine", "NetworkDirectory", "Directory", "Account" };
	private final String[] iconPath = { "Engine", "NetworkDirectory", "Directory", "Icon" };
	private final String[] usidPath = { "Engine", "NetworkDirectory", "Directory", "USID" };
	private final String[] forcedAutoConnectPath = { "Engine", "NetworkDirectory", "Directory", "ForcedAutoConnect" };
	private final String[] autoConnectEligiblePath = { "Engine", "NetworkDirectory", "Directory", "AutoConnectEligible" };
	private final String[] directoryPath = { "Engine", "NetworkDirectory", "Directory" };
	private final String[] autoConnectPath = { "Engine", "Connectivity", "AutoConnect", "Network" };
	private final String[] supportedMediaPath = { "Engine", "Connectivity", "SupportedMedia", "Mobile" };
	private final String[] hotspotFinderHostnamePath = { "Engine", "HotspotFinder", "InApp", "Hostname" };
	private final String[] hotspotFinderWebBasedPath = { "Engine", "HotspotFinder", "WebBased", "HotspotFinderURL" };
	private final String[] policyListPath = { "Engine", "PolicyList" };
	private final String[] policyPath = { "Engine", "PolicyList", "Policy" };
	private final String[] sendLogsEmailToPath = { "Engine", "Misc", "SendLogs", "EmailTo" };
	private final String[] sendLogsEmailTextPath = { "Engine", "Misc", "SendLogs", "EmailText" };
	private final String[] iseelPath = { "Engine", "Authentication", "ISEEL" };
	private final String[] credentialsCheckPath = { "Engine", "CredentialsCheck" };
	private final String[] iseelPublicKeyPath = { "Engine", "Authentication", "ISEEL", "PublicKey" };
	private final String[] iseelKeyVersionPath = { "Engine", "Authentication", "ISEEL", "KeyVersion" };
	private final String[] iseelAlgorithmPath = { "Engine", "Authentication", "ISEEL", "Algorithm" };

	private String emailText;
	private String emailTo;
	private String serverInterfaceName;
	private String directoryId;
	private String directoryFileName;
	private String authFormat;
	private String media;
	private String account;
	private String iconName;
	/**
	 * Starts true, stays true when the USID element has no Enabled attribute, and is set back to
	 * true by resetDirectoryState after every Directory.
	 */
	private boolean usidEnabled = true;
	private boolean forceAutoConnect = false;
	/**
	 * Recomputed only when an AutoConnectEligible element closes, so it stays DIR_NO_AUTOCONNECT
	 * until one is seen.
	 */
	private AutoConnectMode amConfigMode = AutoConnectMode.DIR_NO_AUTOCONNECT;
	private boolean autoConnectEnabled;
	private boolean sqmConnectionData;
	/**
	 * Built-in default that is replaced when either HotspotFinderURL path closes; whichever of the
	 * two closes last wins.
	 */
	private String hotspotFinderUrl = "http://www.provider.example/mobilehotspot/";
	private String hotspotHostname;
	private String hotspotWebBasedUrl;
	private boolean iseelSupported;
	private String iseelPublicKey;
	private String iseelKeyVersion;
	private String iseelAlgorithm;
	private boolean credentialsCheck;
	/**
	 * Set by any AutoConnect/Network start tag, whatever its attributes, and never cleared in this
	 * class.
	 */
	private boolean autoConnectAdminControlled = false;
	/**
	 * Set on the first AutoConnectEligible close and never reset, which is what moves dirEnabledAC
	 * away from DIR_NO_AUTOCONNECT.
	 */
	private boolean dirAcSet = false;

	private ArrayList<AmIOnEntry> amIOnList = new ArrayList<AmIOnEntry>();
	private ArrayList<DirectoryEntry> directoryList = new ArrayList<DirectoryEntry>();
	private WifiSettings wifiSettings;
	private List<String> policyFiles = new ArrayList<String>();
	/**
	 * Overwritten from useDefaultResourceValue each time a SendLogs EmailText element opens.
	 */
	private boolean allowDefaultEmailText = true;

	public static enum AutoConnectMode {
		DIR_AC_ENABLED, DIR_AC_DISABLED, DIR_NO_AUTOCONNECT
	}

	/**
	 * Holds the attributes of the last Network element whose Media is wifi; isDisplayEnabled
	 * reports the provisioned flag rather than a separate display setting.
	 */
	private class WifiSettings {
		private String media;
		private boolean provisioned;
		private boolean enabled;

		public WifiSettings(String mediaType, boolean provisioned, boolean enabled) {
			super();
			this.media = mediaType;
			this.provisioned = provisioned;
			this.enabled = enabled;
		}

		public boolean isDisplayEnabled() {
			return provisioned;
		}

		public boolean isEnabled() {
			return enabled;
		}
	}

	@Override
	protected boolean processXml(XmlPullParser xpp) throws XmlPullParserException {

		// Attributes are only available on start tags and element text only at end tags, so each
		// element is handled in the case that carries its data.
		int eventType = xpp.getEventType();
		switch (eventType) {
		case XmlPullParser.START_DOCUMENT:
			break;
		case XmlPullParser.END_DOCUMENT:
			break;
		case XmlPullParser.START_TAG:
			// Every UrlEntry start adds one AmIOnEntry, and an absent Url, ResponseSubstring or
			// UserAgent attribute is passed on as null by the pull parser.
			if (isCurrentPath(connectivityPath)) {
				String url = xpp.getAttributeValue(null, urlAttribute);
				String responseSubString = xpp.getAttributeValue(null, responseSubstringElement);
				String userAgent = xpp.getAttributeValue(null, userAgentAttribute);
				AmIOnEntry entry = new AmIOnEntry(url, responseSubString, userAgent);
				amIOnList.add(entry);
			} else if (isCurrentPath(usidPath)) {
				String usidAttr = xpp.getAttributeValue(null, enabledAttribute);
				if (usidAttr == null) {
					usidEnabled = true;
				} else {
					// The value is lowercased before comparing, so "YES" or "Yes" give true while
					// "true" or "1" give false.
					usidEnabled = usidAttr.toLowerCase().equals("yes");
				}
			} else if (isCurrentPath(accountPath)) {
				// The AuthFormat attribute is staged here and the Account text at its end tag;
				// both wait for the Directory close.
				authFormat = xpp.getAttributeValue(null, "AuthFormat");
			} else if (isCurrentPath(autoConnectPath)) {
				String media = xpp.getAttributeValue(null, mediaElement);
				String provisionerType = xpp.getAttributeValue(null, provisionerTypeAttribute);
				String enabled = xpp.getAttributeValue(null, enabledAttribute);

				// Marked before the media check, so a non-wifi Network still makes auto-connect
				// admin controlled.
				autoConnectAdminControlled = true;

				// Check for wifi settings
				boolean provisioned = (provisionerType != null && provisionerType.equals("Provisioned"));
				// Both checks are case-sensitive, unlike the lowercased ones elsewhere:
				// Enabled="yes" gives false, and ProvisionerType must be exactly "Provisioned".
				boolean isEnabled = (enabled != null && enabled.equals("Yes"));
				// Media is matched ignoring case, so "WiFi" qualifies; a later wifi Network
				// replaces the earlier settings.
				if (media != null && media.equalsIgnoreCase("wifi")) {
					wifiSettings = new WifiSettings(media, provisioned, isEnabled);
				}
			} else if (isCurrentPath(supportedMediaPath)) {
				String enableSqmAttr = xpp.getAttributeValue(null, enableSqmAttribute);
				if (enableSqmAttr == null) {
					sqmConnectionData = false;
				} else {
					sqmConnectionData = enableSqmAttr.toLowerCase().equals("yes");
				}
			} else if (isCurrentPath(policyListPath)) {
				// Opening a PolicyList discards files gathered so far, so only the Policy entries
				// of the last PolicyList remain.
				policyFiles.clear();
			} else if (isCurrentPath(policyPath)) {
				String policyFileName = xpp.getAttributeValue(null, fileElement);
				// A Policy without a File attribute is skipped rather than adding null.
				if (policyFileName != null) {
					policyFiles.add(policyFileName);
				}
			} else if (isCurrentPath(sendLogsEmailTextPath)) {
				allowDefaultEmailText = useDefaultResourceValue(xpp);
				ResourceInfo info = new ResourceInfo();
				emailResourceId = getAttributeValue(xpp, resourceIdElement);
				// An entry is stored only when ResourceID is present. It is keyed by the element
				// name EmailText, which getEmailTextResourceId looks up, and a repeated EmailText
				// replaces the earlier entry.
				if (emailResourceId != null) {
					info.setResourceId(emailResourceId);
					emailResourceId = getAttributeValue(xpp, resourceFileElement);
					info.setResourceFileName(emailResourceId);
					emailResources.put(emailTextElement, info);
				}
			} else if (isCurrentPath(iseelPath)) {
				String supportedStr = xpp.getAttributeValue(null, "Supported");
				if (supportedStr == null) {
					iseelSupported = false;
				} else {
					// Missing Supported gives false; the parsed value can later be overridden
					// through setProfileISEELSupported.
					iseelSupported = supportedStr.toLowerCase().equals("yes");
				}
			} else if (isCurrentPath(credentialsCheckPath)) {
				String enabledStr = xpp.getAttributeValue(null, enabledAttribute);
				if (enabledStr == null) {
					credentialsCheck = false;
				} else {
					// Same rule as the other Enabled flags: absent or anything other than "yes" in
					// any case gives false.
					credentialsCheck = enabledStr.toLowerCase().equals("yes");
				}
			}
			break;
		case XmlPullParser.END_TAG:
			if (isCurrentPath(engineInterfacePath)) {
				serverInterfaceName = getText();
			} else if (isCurrentPath(forcedAutoConnectPath)) {
				String forceAutoConnectStr = getText();
				// The element text is lowercased and must equal "yes"; any other text clears
				// forceAutoConnect.
				forceAutoConnect = forceAutoConnectStr.toLowerCase().equals("yes");
			} else if (isCurrentPath(autoConnectEligiblePath)) {
				// Marked before the text is checked, so a value other than Yes or No still
				// switches the mode away from DIR_NO_AUTOCONNECT while autoConnectEnabled keeps
				// its previous value. Example: "Maybe" with no earlier element gives
				// DIR_AC_DISABLED.
				dirAcSet = true;
				String acElegibileStr = getText();
				if (acElegibileStr.equalsIgnoreCase("Yes"))
					autoConnectEnabled = true;
				else if (acElegibileStr.equalsIgnoreCase("No"))
					autoConnectEnabled = false;
				// Computed now so that the mode in force when the enclosing Directory closes is
				// the one passed into its DirectoryEntry.
				amConfigMode = dirEnabledAC();
			} else if (isCurrentPath(directoryIdPath)) {
				directoryId = getText();
			} else if (isCurrentPath(networkDirectoryPath)) {
				directoryFileName = getText();
			} else if (isCurrentPath(mediaPath)) {
				media = getText();
			} else if (isCurrentPath(accountPath)) {
				account = getText();
			} else if (isCurrentPath(iconPath)) {
				iconName = getText();
			} else if (isCurrentPath(hotspotFinderUrlPath) || isCurrentPath(platformsPath)) {
				// Accepts both the top-level HotspotFinderURL and the Platforms/Android one into
				// the same field.
				hotspotFinderUrl = getText();
			} else if (isCurrentPath(directoryPath)) {
				// now add this directory Info
				addDirectory(directoryId, directoryFileName, media, account, iconName, usidEnabled, authFormat,
						forceAutoConnect, amConfigMode);
				// Clears the staged values so the next Directory starts fresh, except for the
				// fields resetDirectoryState leaves alone.
				resetDirectoryState();
			} else if (isCurrentPath(hotspotFinderHostnamePath)) {
				hotspotHostname = getText();
			} else if (isCurrentPath(hotspotFinderWebBasedPath)) {
				hotspotWebBasedUrl = getText();
			} else if (isCurrentPath(sendLogsEmailToPath)) {
				emailTo = getText();
			} else if (isCurrentPath(sendLogsEmailTextPath)) {
				emailText = getText();
			} else if (isCurrentPath(iseelPublicKeyPath)) {
				iseelPublicKey = getText();
			} else if (isCurrentPath(iseelKeyVersionPath)) {
				iseelKeyVersion = getText();
			} else if (isCurrentPath(iseelAlgorithmPath)) {
				iseelAlgorithm = getText();
			}
			break;
		}

		return true;
	}

	/**
	 * Only these seven fields are cleared. forceAutoConnect and amConfigMode keep their values, so
	 * a following Directory without ForcedAutoConnect or AutoConnectEligible elements gets the
	 * earlier directory's settings.
	 */
	private void resetDirectoryState() {
		directoryId = null;
		directoryFileName = null;
		media = null;
		account = null;
		iconName = null;
		usidEnabled = true;
		authFormat = null;
	}

	/**
	 * Returns null when nothing was stored under that key.
	 */
	private ResourceInfo findResource(String resourceId) {
		ResourceInfo info = null;
		info = emailResources.get(resourceId);
		return info;
	}

	/**
	 * Keyed by element name; processXml stores entries only under EmailText.
	 */
	Map<String, ResourceInfo> emailResources = new HashMap<String, ResourceInfo>();
	String emailResourceId;

	/**
	 * Shares the instance lock with getDirInfo, getDirectoryList, hasForceAutoConnectDirectory and
	 * clearDirectories; the staged fields arrive as arguments.
	 */
	private synchronized void addDirectory(String directoryId, String fileName, String media, String account, String iconName,
			boolean usidEnabled, String authFormat, boolean forceAutoConnect, AutoConnectMode amConfigMode) {
		DirectoryEntry dirEntry = new DirectoryEntry(directoryId, fileName, media, account, iconName, usidEnabled,
				authFormat, forceAutoConnect, amConfigMode);
		directoryList.add(dirEntry);
	}

	private String getAttributeValue(XmlPullParser xpp, String name) {
		return xpp.getAttributeValue(null, name);
	}

	// Getters
	public ArrayList<AmIOnEntry> getAmIOnList() {
		return amIOnList;
	}

	/**
	 * Linear search that returns the first entry whose ID equals the argument. Entries with a null
	 * ID are skipped, and a null argument never matches, so it yields null.
	 */
	public synchronized DirectoryEntry getDirInfo(String directoryId) {
		boolean dirFound = false;
		DirectoryEntry dirInfo = null;
		int listSize = directoryList.size();
		for (int i = 0; i < listSize; i++) {
			dirInfo = directoryList.get(i);
			if (dirInfo.getDirectoryId() != null && dirInfo.getDirectoryId().equals(directoryId)) {
				dirFound = true;
				break;
			}
		}
		// The flag is needed because after a failed search dirInfo still holds the last entry
		// examined.
		return (dirFound) ? dirInfo : null;
	}

	public synchronized ArrayList<DirectoryEntry> getDirectoryList() {
		// Returns the list itself, not a copy, so callers share it with later addDirectory and
		// clearDirectories calls.
		return directoryList;
	}

	List<String> getPolicyFiles() {
		return policyFiles;
	}

	/**
	 * True as soon as any directory was parsed with ForcedAutoConnect text "yes"; false for an
	 * empty list.
	 */
	public synchronized boolean hasForceAutoConnectDirectory() {
		for (DirectoryEntry entry : directoryList) {
			if (entry.getForcedAutoConnect())
				return true;
		}
		return false;
	}

	public String getHotspotFinderUrl() {
		return hotspotFinderUrl;
	}

	public String getISEELPublicKey() {
		return iseelPublicKey;
	}

	public String getHotspotHostname() {
		return hotspotHostname;
	}

	public String getHotspotWebBasedUrl() {
		return hotspotWebBasedUrl;
	}

	/**
	 * The only place the list is emptied, so parsing another document with the same instance
	 * appends to the existing entries.
	 */
	public synchronized void clearDirectories() {
		directoryList.clear();
	}

	public String getEmailSendTo() {
		return emailTo;
	}

	public String getEmailTextResourceId() {
		// Null when no EmailText element carried a ResourceID attribute.
		ResourceInfo info = findResource(emailTextElement);
		return (info != null) ? info.getResourceId() : null;
	}

	// @formatter:off
	/**
	 * Provide AutoConnect options for directory. 3 options: - Automatically
	 * turn automatic a/c on if it is not already on. - Automatically turn
	 * automatic a/c off. - Do nothing, allow user to
	 * specify.
	 */
	// @formatter:on
	public AutoConnectMode dirEnabledAC() {
		// Reads only the latest dirAcSet and autoConnectEnabled, so after parsing it reflects the
		// last AutoConnectEligible seen; each DirectoryEntry keeps the mode current when its
		// Directory closed.
		AutoConnectMode mode = AutoConnectMode.DIR_NO_AUTOCONNECT;

		if (dirAcSet) {
			mode = ((autoConnectEnabled) ? AutoConnectMode.DIR_AC_ENABLED : AutoConnectMode.DIR_AC_DISABLED);
		}
		return mode;
	}

	public boolean isAutoConnectAdminCotrolled() {
		return autoConnectAdminControlled;
	}

	public boolean isWifiAutoConnectEnabled() {
		// False unless a Network element was seen and one of them had wifi media. In that case the
		// result is the exact "Yes" check on Enabled; for example, Enabled="Yes" gives true.
		if (isAutoConnectAdminCotrolled() && wifiSettings != null) {
			return wifiSettings.isEnabled();
		} else {
			return false;
		}
	}

	public boolean showAutoConnectForWiFi() {
		// Defaults to true when there is no wifi Network. Otherwise it is true only when
		// ProvisionerType was exactly "Provisioned"; a wifi Network with no ProvisionerType gives
		// false.
		if (isAutoConnectAdminCotrolled() && wifiSettings != null) {
			return wifiSettings.isDisplayEnabled();
		} else {
			return true;
		}
	}

	public boolean getProfileUSIDEnabled() {
		// Each Directory close resets this to true, so after parsing it reflects only a USID
		// element seen after the last Directory ended.
		return usidEnabled;
	}

	public boolean getProfileISEELSupported() {
		return iseelSupported;
	}

	public boolean getCredentialsCheck() {
		return credentialsCheck;
	}

	public void setProfileISEELSupported(boolean value) {
		iseelSupported = value;
	}

	public String getISEELAlgorithm() {
		return iseelAlgorithm;
	}

	public String getISEELKeyVersion() {
		return iseelKeyVersion;
	}

	public boolean isAllowDefaultEmailText() {
		return allowDefaultEmailText;
	}

}
