package app.wifi.manager;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;

import app.common.themis.ThemisQoE;
import app.core.database.ProfileDatabase;
import app.core.model.AccessType;
import app.core.model.NetworkType;
import app.device.StringUtils;
import app.policy.AuthConfig;
import app.themis.ApResponse;
import app.themis.ThemisNetworkResponse;
import app.wifi.core.auth.Credential2;

import sdk.core.themis.ThemisSource;

import com.sollevel.auth.NaiCredentialBuilder;
import com.sollevel.conn.util.AccessProcedureUtil;

import connection.ConnectionRecord;
import connection.Credentials;

import java.util.ArrayList;
import java.util.List;

/**
 * One Wi-Fi network as the engine knows it: what the scan saw (SSID, BSSID, capabilities, signal,
 * frequency), what the directory says about it (its AuthConfig) and what Themis reported.
 * Security is one of "Open", "WEP", "WPA", "WPA2", "EAP" and "8021X", the names that
 * WifiConnectionManager gives saved configurations.
 */
public class WifiNetwork extends ConnectionRecord implements Cloneable {

	/**
	 * An access point that the device roamed to while connected to this network.
	 */
	public static class HopOnAccessPoint {
		private final String bssid;
		private final int signalLevel;
		private final double frequency;

		HopOnAccessPoint(String bssid, int signalLevel, double frequency) {
			this.bssid = bssid;
			this.signalLevel = signalLevel;
			this.frequency = frequency;
		}

		public String getBssid() {
			return bssid;
		}

		public int getSignalLevel() {
			return signalLevel;
		}

		public double getFrequency() {
			return frequency;
		}
	}

	public String ssid = "";
	public String bssid = "";
	public String networkName = "";
	/**
	 * Key under which the device saves a configuration for this SSID: the security name, as
	 * WifiConnectionManager matches configurations by SSID and security.
	 */
	public String configKey = "";
	/**
	 * Key of the network for Themis: its security name.
	 */
	public String networkKey = "";
	public int score = 0;
	public int networkId = -1;
	public boolean nonBroadcast = false;
	/**
	 * The directory record (or Themis finding) of this network; null for a network nobody
	 * identified.
	 */
	public AuthConfig authConfig;

	private String capabilities = "";
	private String security = "Open";
	private String wifiKey;
	private int signal = 0;
	private double frequency = 0d;
	private boolean hidden = false;
	private boolean configured = false;
	private boolean exclusive = false;
	private boolean preferred = false;
	private boolean managedQoE = false;
	private boolean userProbeEnabled = false;
	private boolean blackListedInPreAuth = false;
	private boolean movingNetwork = false;
	private boolean markedForFHIS2UserProbe = false;
	private boolean passpointNetwork = false;
	private String passpointOperatorFriendlyName;
	private String passpointFQDN;
	private String captchaURL = "";
	private String tcMsg = "";
	private String redirectionUrl;
	private int cmPolicy = 0;
	private int noConnectReason = -1;
	private boolean roamingAlertShown = false;
	private int themisRankingStatus = -1;
	private int themisMinSignalLevel = -1;
	private int themisProfileRestrictedValue = 0;
	private ThemisSource.ScanSource themisDataSource;
	private int themisDerivedConfidence = -1;
	private int bestThemisPredictedSuccess = -1;
	private boolean themisStatusKnown = false;
	private boolean themisDefinedNetwork = false;
	private boolean themisFalsePositive = false;
	private boolean themisTruePositive = false;
	private ThemisQoE themisQoE;
	private Credential2 smcCredential;
	private NaiCredentialBuilder authRecord;
	private String eapInnerIdentity;
	private String eapOuterIdentity;
	private ArrayList<String> accessPoints = new ArrayList<String>();
	private ArrayList<HopOnAccessPoint> hopOnAccessPoints = new ArrayList<HopOnAccessPoint>();

	/**
	 * A network seen by a scan or on the link: its SSID, BSSID, capability tags, signal (RSSI),
	 * frequency in MHz and security name.
	 */
	public WifiNetwork(String ssid, String bssid, String capabilities, int signal, double frequency, String security) {
		super(NetworkType.WIFI);
		this.ssid = StringUtils.null2Empty(ssid);
		this.bssid = StringUtils.null2Empty(bssid);
		this.networkName = this.ssid;
		this.capabilities = StringUtils.null2Empty(capabilities);
		this.signal = signal;
		this.frequency = frequency;
		this.security = StringUtils.isNullOrEmpty(security) ? "Open" : security;
		this.configKey = this.security;
		this.networkKey = this.security;
		addAccessPoint(this.bssid);
	}

	/**
	 * A network known by name only, as the directory or the user gives it. The security may be
	 * one of the directory's security codes; it is stored under its Android name.
	 */
	public WifiNetwork(String ssid, boolean hidden, String security, String wifiKey) {
		this(ssid, "", "", 0, 0d, ipass2AndroidWifiEncryption(security));
		this.hidden = hidden;
		this.wifiKey = wifiKey;
	}

	/**
	 * A network from one scan result.
	 */
	public WifiNetwork(ScanResult result) {
		this(stripSsidQuotes(result.SSID), result.BSSID, result.capabilities, result.level, result.frequency,
				securityFromCapabilities(result.capabilities));
	}

	/**
	 * Removes the quotes the system puts around SSIDs; null gives "".
	 */
	public static String stripSsidQuotes(String ssid) {
		if (ssid == null) {
			return "";
		}
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			return ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	/**
	 * The security name of a scan result's capability tags, e.g. "[WPA2-PSK-CCMP][ESS]" gives
	 * "WPA2" and "[WPA2-EAP-CCMP]" gives "EAP".
	 */
	public static String securityFromCapabilities(String capabilities) {
		if (capabilities == null) {
			return "Open";
		}
		if (capabilities.contains("EAP")) {
			return "EAP";
		}
		if (capabilities.contains("IEEE8021X")) {
			return "8021X";
		}
		if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
			return "WPA2";
		}
		if (capabilities.contains("WPA")) {
			return "WPA";
		}
		if (capabilities.contains("WEP")) {
			return "WEP";
		}
		return "Open";
	}

	/**
	 * Translates the directory's security codes to the Android security names: 1 Open, 2 WEP,
	 * 4 WPA, 8 WPA2, 1024 8021X and 2048 EAP. A name that already is an Android name is returned
	 * as it is; anything else is taken as Open.
	 */
	public static String ipass2AndroidWifiEncryption(String security) {
		if (StringUtils.isNullOrEmpty(security)) {
			return "Open";
		}
		String s = security.trim();
		if (s.equals("1") || s.equalsIgnoreCase("Open")) {
			return "Open";
		} else if (s.equals("2") || s.equalsIgnoreCase("WEP")) {
			return "WEP";
		} else if (s.equals("4") || s.equalsIgnoreCase("WPA")) {
			return "WPA";
		} else if (s.equals("8") || s.equalsIgnoreCase("WPA2")) {
			return "WPA2";
		} else if (s.equals("1024") || s.equalsIgnoreCase("8021X")) {
			return "8021X";
		} else if (s.equals("2048") || s.equalsIgnoreCase("EAP")) {
			return "EAP";
		}
		return "Open";
	}

	/**
	 * Looks the network up in the network directory and takes its record: the AuthConfig, the
	 * auth record built from it, and the broadcast flag. A network the directory does not list
	 * keeps what it had, unless clearIfMissing is set.
	 */
	public void loadDirectoryRecord(Context context, boolean clearIfMissing) {
		AuthConfig record = ProfileDatabase.getInstance(context).lookup(ssid);
		if (record != null) {
			authConfig = record;
			authRecord = new NaiCredentialBuilder(record);
			nonBroadcast = !record.getBroadcast();
		} else if (clearIfMissing) {
			authConfig = null;
			authRecord = null;
		}
	}

	/**
	 * Copies the state of another record of the same network into this one. The access point
	 * lists are merged; everything else is taken from the other record.
	 */
	public synchronized void copy(WifiNetwork other) {
		if (other == null || other == this) {
			return;
		}
		ssid = other.ssid;
		if (!StringUtils.isNullOrEmpty(other.bssid)) {
			bssid = other.bssid;
		}
		networkName = other.networkName;
		configKey = other.configKey;
		networkKey = other.networkKey;
		score = other.score;
		networkId = other.networkId;
		nonBroadcast = other.nonBroadcast;
		authConfig = other.authConfig;
		authRecord = other.authRecord;
		capabilities = other.capabilities;
		security = other.security;
		wifiKey = other.wifiKey;
		signal = other.signal;
		frequency = other.frequency;
		hidden = other.hidden;
		configured = other.configured;
		exclusive = other.exclusive;
		preferred = other.preferred;
		managedQoE = other.managedQoE;
		userProbeEnabled = other.userProbeEnabled;
		blackListedInPreAuth = other.blackListedInPreAuth;
		movingNetwork = other.movingNetwork;
		markedForFHIS2UserProbe = other.markedForFHIS2UserProbe;
		passpointNetwork = other.passpointNetwork;
		passpointOperatorFriendlyName = other.passpointOperatorFriendlyName;
		passpointFQDN = other.passpointFQDN;
		captchaURL = other.captchaURL;
		tcMsg = other.tcMsg;
		redirectionUrl = other.redirectionUrl;
		cmPolicy = other.cmPolicy;
		roamingAlertShown = other.roamingAlertShown;
		themisRankingStatus = other.themisRankingStatus;
		themisMinSignalLevel = other.themisMinSignalLevel;
		themisProfileRestrictedValue = other.themisProfileRestrictedValue;
		themisDataSource = other.themisDataSource;
		themisDerivedConfidence = other.themisDerivedConfidence;
		bestThemisPredictedSuccess = other.bestThemisPredictedSuccess;
		themisStatusKnown = other.themisStatusKnown;
		themisDefinedNetwork = other.themisDefinedNetwork;
		themisFalsePositive = other.themisFalsePositive;
		themisTruePositive = other.themisTruePositive;
		themisQoE = other.themisQoE;
		smcCredential = other.smcCredential;
		eapInnerIdentity = other.eapInnerIdentity;
		eapOuterIdentity = other.eapOuterIdentity;
		if (other.connectionStatus != null) {
			connectionStatus = other.connectionStatus;
		}
		addAccessPoints(other.accessPoints);
	}

	/**
	 * A copy that shares the records but not the lists.
	 */
	@Override
	public synchronized WifiNetwork clone() {
		WifiNetwork n;
		try {
			n = (WifiNetwork) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
		n.accessPoints = new ArrayList<String>(accessPoints);
		n.hopOnAccessPoints = new ArrayList<HopOnAccessPoint>(hopOnAccessPoints);
		return n;
	}

	/**
	 * Forgets the network the link manager was following: no SSID, BSSID or signal.
	 */
	public synchronized void clear() {
		ssid = "";
		bssid = "";
		signal = 0;
		networkId = -1;
		authConfig = null;
		authRecord = null;
		accessPoints.clear();
	}

	/**
	 * Fills a new configuration for this network: SSID, security and key, and for 802.1X
	 * networks the enterprise settings with the given credentials and identities.
	 */
	public void updateWifiConfiguration(Context context, WifiConfiguration config, Credentials credentials) {
		config.SSID = "\"" + ssid + "\"";
		config.hiddenSSID = hidden || nonBroadcast;
		if ("WEP".equals(security)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
		} else if ("WPA".equals(security) || "WPA2".equals(security)) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.allowedProtocols.set("WPA2".equals(security) ? WifiConfiguration.Protocol.RSN
					: WifiConfiguration.Protocol.WPA);
		} else if ("EAP".equals(security) || "8021X".equals(security)) {
			config.allowedKeyManagement.set("EAP".equals(security) ? WifiConfiguration.KeyMgmt.WPA_EAP
					: WifiConfiguration.KeyMgmt.IEEE8021X);
			config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			updateEnterpriseConfig(config, credentials);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		updateWifiKey(context, config);
	}

	private void updateEnterpriseConfig(WifiConfiguration config, Credentials credentials) {
		WifiEnterpriseConfig enterprise = config.enterpriseConfig;
		String method = null;
		if (authConfig != null && authConfig.getEapConfig() != null) {
			method = authConfig.getEapConfig().getProtocol();
		}
		enterprise.setEapMethod(eapMethod(method));
		if (method != null && method.toUpperCase().contains("TTLS")) {
			enterprise.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
		} else if (method != null && method.toUpperCase().contains("PEAP")) {
			enterprise.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
		}
		String identity = !StringUtils.isNullOrEmpty(eapInnerIdentity) ? eapInnerIdentity
				: (credentials != null ? credentials.getUsername() : null);
		if (identity != null) {
			enterprise.setIdentity(identity);
		}
		if (!StringUtils.isNullOrEmpty(eapOuterIdentity)) {
			enterprise.setAnonymousIdentity(eapOuterIdentity);
		}
		if (credentials != null && credentials.getPassword() != null) {
			enterprise.setPassword(credentials.getPassword());
		}
	}

	private static int eapMethod(String protocol) {
		if (protocol == null) {
			return WifiEnterpriseConfig.Eap.PEAP;
		}
		String p = protocol.toUpperCase();
		if (p.contains("TTLS")) {
			return WifiEnterpriseConfig.Eap.TTLS;
		} else if (p.contains("TLS")) {
			return WifiEnterpriseConfig.Eap.TLS;
		} else if (p.contains("SIM")) {
			return WifiEnterpriseConfig.Eap.SIM;
		}
		return WifiEnterpriseConfig.Eap.PEAP;
	}

	/**
	 * Writes this network's key into a configuration: quoted for a WPA passphrase, raw for a WEP
	 * key given in hex. Networks without a key leave the configuration as it is.
	 */
	public void updateWifiKey(Context context, WifiConfiguration config) {
		if (StringUtils.isNullOrEmpty(wifiKey)) {
			return;
		}
		if ("WEP".equals(security)) {
			boolean hex = (wifiKey.length() == 10 || wifiKey.length() == 26 || wifiKey.length() == 58)
					&& wifiKey.matches("[0-9A-Fa-f]*");
			config.wepKeys[0] = hex ? wifiKey : "\"" + wifiKey + "\"";
			config.wepTxKeyIndex = 0;
		} else if ("WPA".equals(security) || "WPA2".equals(security)) {
			config.preSharedKey = "\"" + wifiKey + "\"";
		}
	}

	public boolean requiresPsk() {
		return "WEP".equals(security) || "WPA".equals(security) || "WPA2".equals(security);
	}

	public boolean pskDefined() {
		return !StringUtils.isNullOrEmpty(wifiKey);
	}

	public boolean hasSecurity() {
		return !"Open".equals(security);
	}

	/**
	 * Identified by the directory or by Themis.
	 */
	public boolean isIpassIdentifiedNetwork() {
		return authConfig != null;
	}

	public boolean isDirectoryNetwork() {
		return authConfig != null && authConfig.getSource() == AuthConfig.Source.DIRECTORY;
	}

	public AccessType getAccessType() {
		if (authConfig == null) {
			return AccessType.Unknown;
		}
		return AccessProcedureUtil.getAccessType(authConfig.getAuthMethod());
	}

	/**
	 * True when logging in to the network is the engine's work: it has a known access procedure.
	 */
	public boolean supportsAuthentication() {
		return getAccessType() != AccessType.Unknown;
	}

	/**
	 * Networks whose access procedure takes the user's name and password, unlike the ones that
	 * only need a key or nothing.
	 */
	public boolean requiresUsernamePassword() {
		AccessType type = getAccessType();
		return type != AccessType.Unknown && type != AccessType.DS;
	}

	public NaiCredentialBuilder getCurrentAuthRecord() {
		return authRecord;
	}

	/**
	 * The directory's name for the network's access procedure, "" for a network it does not list.
	 */
	public String getAuthMethod() {
		return (authConfig != null) ? StringUtils.null2Empty(authConfig.getAuthMethod()) : "";
	}

	/**
	 * The name shown for the network: its network name, else its SSID.
	 */
	public String getDisplayName() {
		return StringUtils.isNullOrEmpty(networkName) ? ssid : networkName;
	}

	public void setRoamingAlertShown(boolean shown) {
		this.roamingAlertShown = shown;
	}

	public String getDirID() {
		return (authConfig != null) ? authConfig.getDirectoryId() : "";
	}

	public String getSSID() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = StringUtils.null2Empty(ssid);
	}

	public String getBSSID() {
		return bssid;
	}

	public void setBssid(String bssid) {
		this.bssid = StringUtils.null2Empty(bssid);
		addAccessPoint(this.bssid);
	}

	public String getCapabilities() {
		return capabilities;
	}

	public String getSecurity() {
		return security;
	}

	public String getWifiKey() {
		return wifiKey;
	}

	public void setPassword(String password) {
		this.wifiKey = password;
	}

	public int getSignalLevel() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	public double getFrequency() {
		return frequency;
	}

	public void setNetworkId(int networkId) {
		this.networkId = networkId;
	}

	public void setConfigured(boolean configured) {
		this.configured = configured;
	}

	public boolean isConfigured() {
		return configured;
	}

	public boolean isHidden() {
		return hidden;
	}

	public boolean isExclusive() {
		return exclusive;
	}

	public void setExclusive(boolean exclusive) {
		this.exclusive = exclusive;
	}

	public boolean isPreferred() {
		return preferred;
	}

	public void setPreferred(boolean preferred) {
		this.preferred = preferred;
	}

	/**
	 * False when the CMPolicy rules the network out of auto-connect (bit 2).
	 */
	public boolean isAutoConnectable() {
		return (cmPolicy & 2) == 0;
	}

	public boolean getManagedQoEFlag() {
		return managedQoE;
	}

	public void setManagedQoEFlag(boolean managedQoE) {
		this.managedQoE = managedQoE;
	}

	public boolean isUserProbeEnabled() {
		return userProbeEnabled;
	}

	public void setUserProbeEnabled(boolean userProbeEnabled) {
		this.userProbeEnabled = userProbeEnabled;
	}

	public boolean isBlackListedInPreAuth() {
		return blackListedInPreAuth;
	}

	public boolean isMovingNetwork() {
		return movingNetwork;
	}

	public boolean isMarkedForFHIS2UserProbe() {
		return markedForFHIS2UserProbe;
	}

	public boolean isPasspointNetwork() {
		return passpointNetwork;
	}

	public void setIsPasspointNetwork(boolean passpointNetwork) {
		this.passpointNetwork = passpointNetwork;
	}

	public String getPasspointOperatorFriendlyName() {
		return passpointOperatorFriendlyName;
	}

	public void setPasspointOperatorFriendlyName(String name) {
		this.passpointOperatorFriendlyName = name;
	}

	public void setPasspointFQDN(String fqdn) {
		this.passpointFQDN = fqdn;
		if (!StringUtils.isNullOrEmpty(fqdn)) {
			passpointNetwork = true;
		}
	}

	public String getCaptchaURL() {
		return captchaURL;
	}

	/**
	 * The page of the captcha that the network's gateway asks the user to solve.
	 */
	public void setCaptchaURL(String captchaURL) {
		this.captchaURL = captchaURL;
	}

	public String getTCMsg() {
		return tcMsg;
	}

	public String getRedirectionUrl() {
		return redirectionUrl;
	}

	public void setCmPolicy(int cmPolicy) {
		this.cmPolicy = cmPolicy;
	}

	public int getCmPolicy() {
		return cmPolicy;
	}

	public void setNoConnectReason(int reason) {
		this.noConnectReason = reason;
	}

	public int getNoConnectReason() {
		return noConnectReason;
	}

	public int getThemisRankingStatus() {
		return themisRankingStatus;
	}

	public void setThemisRankingStatus(int status) {
		this.themisRankingStatus = status;
		themisStatusKnown = status != -1;
	}

	/**
	 * Takes Themis's answer for the network: the best predicted success of the networks it names
	 * ranks it, and where the answer came from.
	 */
	public void setThemisResponse(ApResponse response) {
		bestThemisPredictedSuccess = -1;
		for (ThemisNetworkResponse network : response.networkResponses) {
			bestThemisPredictedSuccess = Math.max(bestThemisPredictedSuccess, network.predictedSuccess);
		}
		themisDefinedNetwork = !response.networkResponses.isEmpty();
		themisDataSource = ThemisSource.ScanSource.valueOf(response.getSource().name());
	}

	/**
	 * The weakest signal at which Themis rates the network usable, -1 while it gave none.
	 */
	public int getThemisMinSignalLevel() {
		return themisMinSignalLevel;
	}

	public int getThemisProfileRestrictedValue() {
		return themisProfileRestrictedValue;
	}

	/**
	 * Where Themis learned about the network, null while it reported nothing.
	 */
	public ThemisSource.ScanSource getThemisDataSource() {
		return themisDataSource;
	}

	public int getThemisDerivedConfidence() {
		return themisDerivedConfidence;
	}

	public int getBestThemisPredictedSuccess() {
		return bestThemisPredictedSuccess;
	}

	public boolean isThemisStatusKnown() {
		return themisStatusKnown;
	}

	public boolean isThemisDefinedNetwork() {
		return themisDefinedNetwork;
	}

	public boolean isThemisFalsePositiveNetwork() {
		return themisFalsePositive;
	}

	public boolean isThemisTruePositiveNetwork() {
		return themisTruePositive;
	}

	/**
	 * Themis has answered for this network but named no network in its response.
	 */
	public boolean hasEmptyThemisNetworksResponse() {
		return themisStatusKnown && !themisDefinedNetwork;
	}

	public ThemisQoE getThemisQoE() {
		return themisQoE;
	}

	public Credential2 getSMCCredential() {
		return smcCredential;
	}

	public void setSMCCredential(Credential2 credential) {
		this.smcCredential = credential;
	}

	public void setEapInnerIdenity(String identity) {
		this.eapInnerIdentity = identity;
	}

	public void setEapOuterIdenity(String identity) {
		this.eapOuterIdentity = identity;
	}

	/**
	 * True when the other SSID names this network.
	 */
	public boolean isSsidSame(String otherSsid) {
		return ssid.equals(stripSsidQuotes(otherSsid));
	}

	private void addAccessPoint(String apBssid) {
		if (!StringUtils.isNullOrEmpty(apBssid) && !accessPoints.contains(apBssid)) {
			accessPoints.add(apBssid);
		}
	}

	/**
	 * The BSSIDs of the access points seen for this network.
	 */
	public List<String> getAccessPointList() {
		return new ArrayList<String>(accessPoints);
	}

	public void addAccessPoints(List<String> list) {
		if (list == null) {
			return;
		}
		for (String ap : list) {
			addAccessPoint(ap);
		}
	}

	/**
	 * Forgets the access points of earlier scans; the current BSSID stays.
	 */
	public void clearAccessPoints() {
		accessPoints.clear();
		addAccessPoint(bssid);
	}

	public void addHopOnAccessPoint(String apBssid, int rssi, double apFrequency) {
		hopOnAccessPoints.add(new HopOnAccessPoint(apBssid, rssi, apFrequency));
	}

	public List<HopOnAccessPoint> getHopOnAccessPointList() {
		return hopOnAccessPoints;
	}

	public void clearHopOnAccessPoints() {
		hopOnAccessPoints.clear();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(ssid).append("(").append(bssid).append("):");
		sb.append(" sec=").append(security);
		sb.append(" lvl=").append(signal);
		sb.append(" cap=").append(capabilities);
		if (authConfig != null) {
			sb.append(" acc=").append(AccessProcedureUtil.getAccessProcedure(getAccessType()));
			sb.append(" dir=").append(getDirID());
		}
		return sb.toString();
	}
}
