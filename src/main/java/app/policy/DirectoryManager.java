package app.policy;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.callback.ProvisionCallback;
import app.common.policy.Localizer;
import app.common.policy.QuestionAnswer;
import app.core.policy.AccountsConfig;
import app.core.policy.ConnectionProfile;
import app.core.policy.ContactInfoConfig;
import app.device.AmIOnEntry;
import app.device.FileDirectory;
import app.device.Logger2;
import app.device.StringUtils;
import app.policy.EngineConfigParser.AutoConnectMode;
import app.wifi.manager.WifiNetwork;
import com.sollevel.cnc.config.ServiceConfigManager;
import inflight.policy.InflightPolicyLoader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The provisioned configuration: the profile, the engine configuration with its network
 * directories, the policies, the signal thresholds and the entitlement switch, read by their
 * parsers from the profile folder, plus the server settings of the bundled serverconfig.
 *
 * Two instances exist. getInstance holds the installed configuration, read from the app's private
 * "Profile" folder when it is first asked for. getUpdateInstance reads a downloaded or bundled
 * profile from "Profile_update"; swapInstances moves those files into "Profile" and makes them
 * the installed configuration.
 *
 * Folders: makeConfigPath(Profile, None, name) is "Profile/name", (Custom, sub, name)
 * "Profile/Custom/sub/name", and (Bundle, sub, name) the app's "bundle" folder, where sub is
 * omclientconfig, omconfig or partnerconfig (nothing for None).
 */
public class DirectoryManager {
	private static final String TAG = "SMC.DirectoryManager";
	/** The name of the HTTP configuration that the OAA requests are made under (for the log). */
	public static final String HTTP_CONFIG = "HttpConfig";
	private static final String PROFILE_DIR = "Profile";
	private static final String UPDATE_DIR = "Profile_update";
	private static final String BUNDLE_DIR = "bundle";
	private static final String FHIS_DIRECTORY_ID = "-111";
	private static final DiagnosticTag helpFile = new DiagnosticTag("Help", "XML");
	private static final DiagnosticTag serverConfigFile = new DiagnosticTag("ServerConfig", "XML");
	private static final DiagnosticTag vpnConfigFile = new DiagnosticTag("VpnConfig", "XML");

	public enum ConfigType {
		Bundle, Custom, Profile
	}

	public enum ConfigSubtype {
		None(""), OmClientConfig("omclientconfig"), OmConfig("omconfig"), PartnerConfig("partnerconfig");

		private final String folder;

		ConfigSubtype(String folder) {
			this.folder = folder;
		}
	}

	/**
	 * The folders that findConfigFile searches.
	 */
	public enum ConfigLocation {
		AppProfile(ConfigType.Profile, ConfigSubtype.None),
		AppProfile_Custom(ConfigType.Custom, ConfigSubtype.None),
		AppProfile_PartnerConfig(ConfigType.Custom, ConfigSubtype.PartnerConfig),
		AppBundle_PartnerConfig(ConfigType.Bundle, ConfigSubtype.PartnerConfig),
		AppBundle_OmClientConfig(ConfigType.Bundle, ConfigSubtype.OmClientConfig);

		private final ConfigType type;
		private final ConfigSubtype subtype;

		ConfigLocation(ConfigType type, ConfigSubtype subtype) {
			this.type = type;
			this.subtype = subtype;
		}
	}

	/**
	 * The ConfigLocation of the same name, as the notification stores name them.
	 */
	public enum ConfigFileLocation {
		AppProfile, AppProfile_Custom, AppProfile_PartnerConfig, AppBundle_PartnerConfig
	}

	private static DirectoryManager instance;
	private static DirectoryManager updateInstance;

	private final Context context;
	private final String profileDirName;

	private ProfileParser profile = new ProfileParser();
	private EngineConfigParser engine = new EngineConfigParser();
	private PolicyParser policy;
	private InflightPolicyLoader inflightPolicy = new InflightPolicyLoader();
	private SignalLevelParser signalThresholds;
	private ConnectionProfile connectionProfile = new ConnectionProfile();
	private AccountsConfig accounts = new AccountsConfig();
	private ContactInfoConfig contactInfo = new ContactInfoConfig();
	private Localizer localize = new Localizer();
	private VpnConfig vpnConfig;
	private EntitlementsParser entitlements = new EntitlementsParser();
	private List<NetworkDirectory> directoryXmlList = new ArrayList<NetworkDirectory>();
	private ServerConfigLoader serverConfig;
	private boolean directoriesValid = true;
	private boolean profileLoaded = false;
	private boolean sessionAutoConnectDisabled = false;

	private DirectoryManager(Context context, String profileDirName) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.profileDirName = profileDirName;
		serverConfig = new ServerConfigLoader(this.context);
	}

	/**
	 * The installed configuration, read from the profile folder on first use.
	 */
	public static synchronized DirectoryManager getInstance(Context context) {
		if (instance == null) {
			instance = new DirectoryManager(context, PROFILE_DIR);
			instance.loadConfig(false, false);
		}
		return instance;
	}

	/**
	 * The configuration being provisioned; nothing is read until loadProfileFile or loadConfig.
	 */
	public static synchronized DirectoryManager getUpdateInstance(Context context) {
		if (updateInstance == null) {
			updateInstance = new DirectoryManager(context, UPDATE_DIR);
		}
		return updateInstance;
	}

	/**
	 * Installs the update configuration: the files of "Profile_update" replace those of
	 * "Profile", and the installed configuration is read again from them.
	 */
	public static synchronized void swapInstances(Context context) {
		File profileDir = context.getDir(PROFILE_DIR, Context.MODE_PRIVATE);
		File updateDir = context.getDir(UPDATE_DIR, Context.MODE_PRIVATE);
		deleteContents(profileDir);
		File[] files = updateDir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.renameTo(new File(profileDir, file.getName()))) {
					Logger2.e(TAG, "failed to install " + file.getName());
				}
			}
		}
		boolean sessionDisabled = instance != null && instance.sessionAutoConnectDisabled;
		instance = new DirectoryManager(context, PROFILE_DIR);
		instance.sessionAutoConnectDisabled = sessionDisabled;
		instance.loadConfig(true, true);
		updateInstance = null;
	}

	/**
	 * Copies the files (and folders) of from that to lacks into it; a file that fails is logged.
	 */
	private static void copyMissing(File from, File to) {
		File[] files = from.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			File target = new File(to, file.getName());
			try {
				if (file.isDirectory()) {
					target.mkdirs();
					copyMissing(file, target);
				} else if (!target.exists()) {
					new FileDirectory(target.getPath()).copyFile(file);
				}
			} catch (IOException e) {
				Logger2.e(TAG, "failed to copy " + file.getName() + ": " + e.getMessage());
			}
		}
	}

	private static void deleteContents(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				deleteContents(file);
			}
			if (!file.delete()) {
				Logger2.e(TAG, "failed to delete " + file.getPath());
			}
		}
	}

	/**
	 * Closes the stream, logging rather than throwing; null is ignored.
	 */
	public static void close(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				Logger2.e(TAG, "IOException: ", e.getMessage());
			}
		}
	}

	// --- folders and files ---

	/**
	 * The path of a file, or with name "" of a folder (ending in '/').
	 */
	public String makeConfigPath(ConfigType type, ConfigSubtype subtype, String name) {
		String base;
		switch (type) {
		case Bundle:
			base = context.getDir(BUNDLE_DIR, Context.MODE_PRIVATE).getPath();
			break;
		case Custom:
			base = context.getDir(profileDirName, Context.MODE_PRIVATE).getPath() + File.separator + "Custom";
			break;
		default:
			base = context.getDir(profileDirName, Context.MODE_PRIVATE).getPath();
			break;
		}
		StringBuilder path = new StringBuilder(base).append(File.separator);
		if (subtype.folder.length() > 0) {
			path.append(subtype.folder).append(File.separator);
		}
		return path.append(name).toString();
	}

	/**
	 * The file in the first of the locations that holds it, or null.
	 */
	public File findConfigFile(ConfigLocation[] locations, DiagnosticTag file) {
		for (ConfigLocation location : locations) {
			File found = file.searchIgnoringExtnCase(makeConfigPath(location.type, location.subtype, ""));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public File findConfigFile(ConfigFileLocation[] locations, FilterSpec file) {
		ConfigLocation[] same = new ConfigLocation[locations.length];
		for (int i = 0; i < locations.length; i++) {
			same[i] = ConfigLocation.valueOf(locations[i].name());
		}
		return findConfigFile(same, file);
	}

	/**
	 * Reads one file of the profile folder; a missing file leaves the parser as it is. Read errors
	 * are logged and give false.
	 */
	private boolean parseProfileFile(XmlParserBase parser, DiagnosticTag tag) {
		File file = findConfigFile(new ConfigLocation[] { ConfigLocation.AppProfile }, tag);
		if (file == null) {
			return false;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			parser.readXML(in);
			return true;
		} catch (Exception e) {
			Logger2.e(TAG, "failed to read " + file.getPath() + ": " + e.getMessage());
			return false;
		} finally {
			close(in);
		}
	}

	// --- loading ---

	/**
	 * Reads the profile (Profile.xml). Its id and account then take the place of the server
	 * configuration's default profile and company ids. A malformed profile counts as no profile.
	 */
	public synchronized void loadProfileFile() {
		ProfileParser parsed = new ProfileParser();
		profileLoaded = parseProfileFile(parsed, ProfileParser.profileTag) && parsed.getProfileId() != null;
		profile = parsed;
		serverConfig = new ServerConfigLoader(context);
		if (profileLoaded) {
			serverConfig.setProfileId(parsed.getProfileId());
			if (!StringUtils.isNullOrEmpty(parsed.getAccountId())) {
				serverConfig.setCompanyId(parsed.getAccountId());
			}
		}
	}

	/**
	 * Reads the whole configuration: the profile, then Engine.xml, CMPolicy.xml, GlobalCMPolicy.xml (in-flight),
	 * SignalThreshold.xml, Entitlements.xml, ConnectionProfile.xml, Accounts.xml, ContactInfo.xml,
	 * Resources.xml and VpnConfig.xml, a
	 * ServerConfig.xml whose URLs override the bundled ones, and the header of each network directory file that the engine configuration lists.
	 * An update that brings no profile (a directory-only update) first gets the installed files
	 * it lacks, so that it is checked and installed as a complete configuration.
	 *
	 * @param validateDirectories the configuration is valid only when every listed directory file
	 *                            has a valid header (used before records are loaded from them)
	 * @param logDetails          log what was read
	 */
	public synchronized void loadConfig(boolean validateDirectories, boolean logDetails) {
		if (UPDATE_DIR.equals(profileDirName)
				&& findConfigFile(new ConfigLocation[] { ConfigLocation.AppProfile }, ProfileParser.profileTag) == null) {
			copyMissing(context.getDir(PROFILE_DIR, Context.MODE_PRIVATE), context.getDir(UPDATE_DIR, Context.MODE_PRIVATE));
		}
		loadProfileFile();

		EngineConfigParser engineConfig = new EngineConfigParser();
		parseProfileFile(engineConfig, EngineConfigParser.engineTag);
		engine = engineConfig;

		PolicyParser policyConfig = new PolicyParser(context);
		policyConfig.reset();
		parseProfileFile(policyConfig, PolicyParser.policyTag);
		policy = policyConfig;

		InflightPolicyLoader inflightConfig = new InflightPolicyLoader();
		inflightConfig.initialize(context);
		inflightPolicy = inflightConfig;

		SignalLevelParser signalConfig = new SignalLevelParser();
		signalThresholds = parseProfileFile(signalConfig, SignalLevelParser.logTag) ? signalConfig : null;

		EntitlementsParser entitlementsConfig = new EntitlementsParser();
		parseProfileFile(entitlementsConfig, EntitlementsParser.entitlementsTag);
		entitlements = entitlementsConfig;

		ConnectionProfile connectionConfig = new ConnectionProfile();
		parseProfileFile(connectionConfig, ConnectionProfile.profileTag);
		connectionProfile = connectionConfig;

		AccountsConfig accountsConfig = new AccountsConfig();
		parseProfileFile(accountsConfig, AccountsConfig.profileTag);
		accounts = accountsConfig;
		ContactInfoConfig contactConfig = new ContactInfoConfig();
		parseProfileFile(contactConfig, ContactInfoConfig.profileTag);
		contactInfo = contactConfig;
		Localizer localizer = new Localizer();
		parseProfileFile(localizer, Localizer.profileTag);
		localize = localizer;

		loadVpnConfig();

		ServerConfigParser serverOverride = new ServerConfigParser();
		if (parseProfileFile(serverOverride, serverConfigFile)) {
			serverConfig.setOverrideSettings(serverOverride);
		}

		List<NetworkDirectory> headers = new ArrayList<NetworkDirectory>();
		boolean allValid = true;
		for (DirectoryEntry entry : engine.getDirectoryList()) {
			NetworkDirectory header = new NetworkDirectory(entry.getDirFileName());
			File file = new File(makeConfigPath(ConfigType.Profile, ConfigSubtype.None, StringUtils.null2Empty(entry.getDirFileName())));
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				header.readXML(in);
			} catch (Exception e) {
				Logger2.e(TAG, "directory " + file.getName() + ": " + e.getMessage());
			} finally {
				close(in);
			}
			if (header.isValid()) {
				headers.add(header);
			} else {
				allValid = false;
			}
		}
		directoryXmlList = headers;
		directoriesValid = !validateDirectories || allValid;

		if (logDetails) {
			Logger2.i(TAG, String.format("%s: profile %s version %s company %s, %d directories, valid=%s", profileDirName,
					getProfileID(), getProfileVersion(), getCompanyID(), headers.size(), isValid()));
		}
	}

	/**
	 * A profile was read, and (when loadConfig was asked to validate them) every directory file
	 * is valid.
	 */
	public boolean isValid() {
		return profileLoaded && directoriesValid;
	}

	/**
	 * A profile without a target platform fits any platform.
	 */
	public boolean isValidPlatform() {
		String platform = profile.getPlatform();
		return StringUtils.isNullOrEmpty(platform) || platform.equalsIgnoreCase("Android");
	}

	// --- profile ---

	public String getProfileID() {
		return serverConfig.getProfileID();
	}

	public String getCompanyID() {
		return serverConfig.getCompanyID();
	}

	public String getProfileVersion() {
		return profile.getVersion();
	}

	public String getPlatform() {
		return profile.getPlatform();
	}

	public boolean isTestProfile() {
		return profile.isTestProfile();
	}

	public boolean isReplaceProfileEnabled() {
		return profile.isReplaceProfileEnabled();
	}

	/**
	 * Customers on a test profile get the extra diagnostics.
	 */
	public boolean isBetaCustomer() {
		return profile.isTestProfile();
	}

	public String getCncHelloUrl() {
		return serverConfig.getCncHelloUrl();
	}

	public String getCncAckUrl() {
		return serverConfig.getCncAckUrl();
	}

	/**
	 * The profile download address for an update: the job's URL with the client and the
	 * installed profile added as query parameters.
	 */
	public String getUpdateUrl(String url, String clientId, ProvisionCallback callback) {
		StringBuilder sb = new StringBuilder(url);
		sb.append(url.indexOf('?') < 0 ? '?' : '&');
		sb.append("clientId=").append(encode(clientId));
		sb.append("&profileId=").append(encode(getProfileID()));
		sb.append("&profileVersion=").append(encode(getProfileVersion()));
		sb.append("&companyId=").append(encode(getCompanyID()));
		return sb.toString();
	}

	private static String encode(String value) {
		try {
			return java.net.URLEncoder.encode(StringUtils.null2Empty(value), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Reads VpnConfig.xml of the profile folder again; without the file there is no VPN config.
	 */
	public synchronized void loadVpnConfig() {
		VpnConfig loaded = null;
		File file = findConfigFile(new ConfigLocation[] { ConfigLocation.AppProfile }, vpnConfigFile);
		if (file != null) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				loaded = VpnConfig.parse(in);
			} catch (Exception e) {
				Logger2.e(TAG, "failed to read " + file.getPath() + ": " + e.getMessage());
			} finally {
				close(in);
			}
		}
		vpnConfig = loaded;
	}

	/**
	 * Null when the profile has no VPN.
	 */
	public VpnConfig getVpnConfig() {
		return vpnConfig;
	}

	/**
	 * The speed test's servers and quality profile.
	 */
	public ConnectionProfile getConnectionProfiler() {
		return connectionProfile;
	}

	/**
	 * How the account screen asks for the credentials (Accounts.xml).
	 */
	public AccountsConfig getAccounts() {
		return accounts;
	}

	/**
	 * The help desk of the account screen (ContactInfo.xml).
	 */
	public ContactInfoConfig getContactInfoConfig() {
		return contactInfo;
	}

	/**
	 * The profile's texts by resource id (Resources.xml).
	 */
	public Localizer getLocalize() {
		return localize;
	}

	// --- engine configuration ---

	public ArrayList<DirectoryEntry> getDirectoryList() {
		return engine.getDirectoryList();
	}

	public List<NetworkDirectory> getDirectoryXmlList() {
		return directoryXmlList;
	}

	public DirectoryEntry getDirectoryRecord(String directoryId) {
		return directoryId == null ? null : engine.getDirInfo(directoryId);
	}

	/**
	 * The directory of the FHIS networks, id -111; null when the profile has none.
	 */
	public DirectoryEntry getFHISDirectory() {
		return engine.getDirInfo(FHIS_DIRECTORY_ID);
	}

	/**
	 * The first directory, which carries the provider's own account settings.
	 */
	private DirectoryEntry getMainDirectory() {
		ArrayList<DirectoryEntry> list = engine.getDirectoryList();
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The auth format of the directory; "" or an unknown id gives the main directory's. "" when
	 * the profile sets none, as the auth records that take it need a string.
	 */
	public String getAuthFormat(String directoryId) {
		DirectoryEntry entry = getDirectoryRecord(directoryId);
		if (entry == null) {
			entry = getMainDirectory();
		}
		return entry == null ? "" : StringUtils.null2Empty(entry.getAuthFormat());
	}

	/**
	 * The customer prefix used when the user has entered none: the main directory's Account.
	 */
	public String getCustomerAuthPrefix() {
		DirectoryEntry entry = getMainDirectory();
		return entry == null ? null : entry.getAccount();
	}

	/**
	 * The profile's logo: the icon file of the main directory, "" when none.
	 */
	public String getLogoImage() {
		DirectoryEntry entry = getMainDirectory();
		return (entry == null) ? "" : StringUtils.null2Empty(entry.getIcon());
	}

	public boolean isRebranded() {
		return getLogoImage().length() > 0;
	}

	public boolean hasForceAutoConnectDir() {
		return engine.hasForceAutoConnectDirectory();
	}

	/**
	 * True unless the directory turns auto-connect off.
	 */
	public boolean isAutoConnectEnabledinDir(String directoryId) {
		DirectoryEntry entry = getDirectoryRecord(directoryId);
		return entry == null || entry.getAutoConnectMode() != AutoConnectMode.DIR_AC_DISABLED;
	}

	/**
	 * Whether the network's directory decides its auto-connect.
	 */
	public boolean isDirAutoConnectDefined(WifiNetwork network) {
		DirectoryEntry entry = getDirectoryRecord(network.getDirID());
		return entry != null && entry.getAutoConnectMode() != AutoConnectMode.DIR_NO_AUTOCONNECT;
	}

	/**
	 * Auto-connect is off for the rest of a session that hit its limit. Otherwise the profile
	 * decides when it controls auto-connect, and the user's setting when it does not.
	 */
	public boolean isAutoConnect() {
		if (sessionAutoConnectDisabled) {
			return false;
		}
		if (engine.isAutoConnectAdminCotrolled()) {
			return engine.isWifiAutoConnectEnabled();
		}
		return ActiveProfileManager.getInstance(context).isAutoconnect();
	}

	public void disableSessionAutoConnect(boolean disable) {
		sessionAutoConnectDisabled = disable;
	}

	public boolean showAutoConnect() {
		return engine.showAutoConnectForWiFi();
	}

	public boolean isCheckCredEnabled() {
		return engine.getCredentialsCheck();
	}

	public String getHotspotFinderUrl() {
		return engine.getHotspotFinderUrl();
	}

	public String getHotspotHostname() {
		return engine.getHotspotHostname();
	}

	public String getHotspotWebBasedUrl() {
		return engine.getHotspotWebBasedUrl();
	}

	/**
	 * The in-flight policy of the global policy file: the login services of its in-flight SSIDs.
	 */
	public InflightPolicyLoader getInflightPolicy() {
		return inflightPolicy;
	}

	/**
	 * The am-I-on probes of the engine configuration, null without an engine configuration.
	 */
	public ArrayList<AmIOnEntry> getAmIOnList() {
		return engine.getAmIOnList();
	}

	/**
	 * The URL of the first am-I-on probe of the engine configuration, null without one.
	 */
	public String getAmIOnUrl() {
		ArrayList<AmIOnEntry> list = engine.getAmIOnList();
		return list == null || list.isEmpty() ? null : list.get(0).getUrl();
	}

	public String getEmailSendTo() {
		return engine.getEmailSendTo();
	}

	public String getEmailTextResourceId() {
		return engine.getEmailTextResourceId();
	}

	public boolean isAllowDefaultEmailText() {
		return engine.isAllowDefaultEmailText();
	}

	public boolean getProfileISEELSupported() {
		return engine.getProfileISEELSupported();
	}

	public void setProfileISEELSupported(boolean supported) {
		engine.setProfileISEELSupported(supported);
	}

	public String getISEELAlgorithm() {
		return engine.getISEELAlgorithm();
	}

	public String getISEELPublicKey() {
		return engine.getISEELPublicKey();
	}

	public String getISEELKeyVersion() {
		return engine.getISEELKeyVersion();
	}

	// --- policies ---

	/**
	 * The CMPolicy rule of the network as bits: 1 sort to top, 2 no auto-connect, 4 do not show,
	 * 8 show as disabled, 16 disable the other connections; 0 when no rule names it.
	 */
	public int getCMPolicy(String ssid) {
		PolicyParser.NetworkRule rule = (policy == null) ? null : policy.findRule(ssid);
		return rule == null ? 0 : rule.getPolicyFlags();
	}

	/**
	 * The signal thresholds, or null when the profile has none.
	 */
	public SignalLevelParser getSignalThresholdConfig() {
		return signalThresholds;
	}

	public boolean isEntitlementEnabled() {
		String enabled = entitlements.getEnabled();
		return enabled != null && (enabled.equalsIgnoreCase("true") || enabled.equalsIgnoreCase("yes"));
	}

	/**
	 * No profile setting restricts these; they are allowed.
	 */
	public boolean getRememberPassword() {
		return true;
	}

	public boolean isManualQualityTestAllowed() {
		return true;
	}

	/**
	 * No profile setting names a message of its own; callers show their default.
	 */
	public String getNetworkAlertMessage() {
		return null;
	}

	public boolean helpFileExists() {
		return findConfigFile(new ConfigLocation[] { ConfigLocation.AppProfile_Custom, ConfigLocation.AppProfile }, helpFile) != null;
	}

	/**
	 * The questions and answers of the help file, in file order; empty when there is none or it
	 * cannot be read.
	 *
	 * <pre>
	 * &lt;Help&gt;&lt;Entry&gt;&lt;Question&gt;...&lt;/Question&gt;&lt;Answer&gt;...&lt;/Answer&gt;&lt;/Entry&gt;&lt;/Help&gt;
	 * </pre>
	 */
	public List<QuestionAnswer> getParsedHelpContent(Context context) {
		HelpParser parser = new HelpParser();
		File file = findConfigFile(new ConfigLocation[] { ConfigLocation.AppProfile_Custom, ConfigLocation.AppProfile }, helpFile);
		if (file != null) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				parser.readXML(in);
			} catch (Exception e) {
				Logger2.e(TAG, "failed to read " + file.getPath() + ": " + e.getMessage());
			} finally {
				close(in);
			}
		}
		return parser.entries;
	}

	private static class HelpParser extends XmlParserBase {
		private static final String[] questionPath = { "Help", "Entry", "Question" };
		private static final String[] answerPath = { "Help", "Entry", "Answer" };

		final List<QuestionAnswer> entries = new ArrayList<QuestionAnswer>();
		private String question;

		@Override
		protected boolean processXml(XmlPullParser parser) throws XmlPullParserException {
			if (parser.getEventType() != XmlPullParser.END_TAG) {
				return true;
			}
			if (isCurrentPath(questionPath)) {
				question = getText().trim();
			} else if (isCurrentPath(answerPath) && question != null) {
				entries.add(new QuestionAnswer(question, getText().trim()));
				question = null;
			}
			return true;
		}
	}

	// --- service addresses provisioned by the remote jobs ---

	private ServiceConfigManager services() {
		return ServiceConfigManager.getInstance(context);
	}

	public String getAidFeedUrl() {
		return services().getAidFeedUrl();
	}

	public String getCredentialsCheckURL() {
		return services().getAcaCredentialCheckUrl();
	}

	public String getDSRegistrationUrl() {
		return services().getDsRegistrationUrl();
	}

	public String getKronosDnsHostNameSuffix() {
		return services().getKronosDns();
	}

	public String getKronosEcdhKeyExchangeUrl() {
		return services().getKronosKeyExchangesUrl();
	}

	public String getOaaAuthRequestURL() {
		return services().getOaaAuthRequestUrl();
	}

	public String getOaaSessionStopURL() {
		return services().getOaaSessionStopURL();
	}

	public String getSqmConnectionQualityUrl() {
		return services().getSqmConnectionQualityUrl();
	}

	/**
	 * The installed configuration's section of the debug info.
	 */
	@Override
	public String toString() {
		return "### Directory Manager\n"
				+ "profile: " + getProfileID() + " version: " + getProfileVersion() + " company: " + getCompanyID() + "\n"
				+ "valid: " + isValid() + " directories: " + getDirectoryList().size() + "\n"
				+ "vpn: " + (vpnConfig != null && vpnConfig.isFeatureEnabled()) + "\n";
	}
}
