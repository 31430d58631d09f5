/*
 * Snapshot of one Wi-Fi network: the package-private constructor copies and maps attributes from
 * the wifi manager's network object, and the instance is then mostly read through getters. A few
 * values are derived rather than stored as given: removal permission, the UI signal bucket, the
 * usage type and the PSK and EAP checks. Identity is the SSID and BSSID pair, shared by equals and
 * hashCode, and copy() builds a field-by-field duplicate that also serves clone().
 */
package app.autoconnect;

import android.net.wifi.WifiManager;
import android.text.TextUtils;

import app.device.StringUtils;
import app.common.themis.ThemisQoE;
import app.wifi.core.auth.Credential2;

import com.sollevel.conn.util.AccessProcedureUtil;

/**
 * Wi-Fi Network, derived from {@link BaseNetwork}
 */
public class WifiNetwork extends BaseNetwork {

    /**
     * String fields start as empty strings, so a network built with the no-arg constructor can be
     * printed or substring-tested without null checks; passpointOperatorName and redirectionUrl
     * start null instead.
     */
    private String accessType = "";
    private String bssid = "";
    private String capabilities = "";
    private String passpointOperatorName;
    private boolean passpointNetwork;
    private Credential2 credential = null;
    private String captchaUrl = "";
    private String dirId = "";
    private String networkAlias = "";
    private String security = "";
    private String ssid = "";
    private String tncMessage = "";
    private String wifiKey = "";
    private boolean directoryNetwork = false;
    private boolean blackListedInPreAuth = false;
    private boolean exclusive = false;
    private boolean hidden = false;
    private boolean ipassNetwork = false;
    private boolean managedQoE = false;
    private boolean movingNetwork = false;
    private boolean preferred = false;
    private boolean themisStatusKnown = false;
    private boolean themisDefinedNetwork = false;
    private boolean themisFalsePositive = false;
    private boolean themisTruePositive = false;
    private boolean userProbeEnabled = false;
    private boolean removeNetworkAllowed = false;
    private boolean authSupported = false;
    private boolean requiresUsername = false;
    private boolean autoConnectable = false;
    /**
     * Confidence, predicted success, signal level and ranking default to -1, and connectionStatus
     * to 0, until the copying constructor fills them.
     */
    private int confidence = -1;
    private int connectionStatus = 0;
    private int bestPredictedSuccess = -1;
    private int signalLevel = -1;
    private int rankingStatus = -1;
    private long timestamp = 0;
    private boolean fhis2UserProbe = false;
    private String redirectionUrl = null;
    private ThemisQoE themisQoE;

    /**
     * Leaves every field at its default; afterwards only ssid, bssid and wifiKey can be set from
     * outside the package, plus the timestamp from inside it.
     */
    public WifiNetwork() {
        super("wifi");
    }

    /**
     * Strings are taken exactly as the source returns them, so they are null here if the source
     * returns null, despite the empty defaults; networkAlias is reset to empty, and credential and
     * timestamp are left unset.
     */
    WifiNetwork(app.wifi.manager.WifiNetwork wifiNetwork) {

        super("wifi");
        // Access type is stored after mapping through AccessProcedureUtil rather than raw, and
        // getUsageType matches prefixes of this mapped value.
        accessType = AccessProcedureUtil.getAccessProcedure(wifiNetwork.getAccessType());
        bssid = wifiNetwork.getBSSID();
        capabilities = wifiNetwork.getCapabilities();
        captchaUrl = wifiNetwork.getCaptchaURL();
        // The raw connection status is translated by ErrorCodeMapper before it is stored, so
        // getConnectionStatus returns the mapped code.
        int status = ErrorCodeMapper.statusCode(wifiNetwork.getConnectionStatus());
        connectionStatus = status;
        dirId = wifiNetwork.getDirID();
        networkAlias = "";
        security = wifiNetwork.getSecurity();
        ssid = wifiNetwork.getSSID();
        wifiKey = wifiNetwork.getWifiKey();
        directoryNetwork = wifiNetwork.isDirectoryNetwork();
        ipassNetwork = wifiNetwork.isIpassIdentifiedNetwork();
        blackListedInPreAuth = wifiNetwork.isBlackListedInPreAuth();
        exclusive = wifiNetwork.isExclusive();
        themisStatusKnown = wifiNetwork.isThemisStatusKnown();
        themisDefinedNetwork = wifiNetwork.isThemisDefinedNetwork();
        themisFalsePositive = wifiNetwork.isThemisFalsePositiveNetwork();
        themisTruePositive = wifiNetwork.isThemisTruePositiveNetwork();
        // Removal permission is computed once here from the source network and is not recomputed
        // later.
        removeNetworkAllowed = isUsableNetwork(wifiNetwork);
        authSupported = wifiNetwork.supportsAuthentication();
        requiresUsername = wifiNetwork.requiresUsernamePassword();
        confidence = wifiNetwork.getThemisDerivedConfidence();
        signalLevel = wifiNetwork.getSignalLevel();
        rankingStatus = wifiNetwork.getThemisRankingStatus();
        tncMessage = wifiNetwork.getTCMsg();
        bestPredictedSuccess = wifiNetwork.getBestThemisPredictedSuccess();
        movingNetwork = wifiNetwork.isMovingNetwork();
        themisQoE = wifiNetwork.getThemisQoE();
        managedQoE = wifiNetwork.getManagedQoEFlag();
        hidden = wifiNetwork.isHidden();
        preferred = wifiNetwork.isPreferred();
        userProbeEnabled = wifiNetwork.isUserProbeEnabled();
        autoConnectable = wifiNetwork.isAutoConnectable();
        fhis2UserProbe = wifiNetwork.isMarkedForFHIS2UserProbe();
        redirectionUrl = wifiNetwork.getRedirectionUrl();
        passpointNetwork = wifiNetwork.isPasspointNetwork();
        passpointOperatorName = wifiNetwork.getPasspointOperatorFriendlyName();
    }

    /**
     * True only if the source has a non-empty config key, is a directory network, a Themis true
     * positive or has no security, and is not Passpoint. For example, an open network with a
     * config key gives true, while the same network flagged Passpoint gives false, and so does any
     * network with an empty key.
     */
    private boolean isUsableNetwork(app.wifi.manager.WifiNetwork wifiNetwork) {
        return !StringUtils.isNullOrEmpty(wifiNetwork.configKey) &&
                (wifiNetwork.isDirectoryNetwork() || wifiNetwork.isThemisTruePositiveNetwork() || !wifiNetwork.hasSecurity()) &&
                !wifiNetwork.isPasspointNetwork();
    }

    void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    boolean isFhis2UserProbe() {
        return fhis2UserProbe;
    }

    /**
     * Creates a shallow copy of object
     */
    @Override
    public synchronized WifiNetwork copy() {
        // Starting from the no-arg constructor sets the base type to "wifi" as in the original;
        // each field is then assigned by hand, so a field added to the class must also be added
        // here or the copy keeps that field's default.
        WifiNetwork clone = new WifiNetwork();
        clone.ssid = ssid;
        clone.bssid = bssid;
        clone.capabilities = capabilities;
        clone.security = security;
        clone.wifiKey = wifiKey;
        clone.accessType = accessType;
        clone.signalLevel = signalLevel;
        clone.confidence = confidence;
        clone.directoryNetwork = directoryNetwork;
        clone.ipassNetwork = ipassNetwork;
        clone.removeNetworkAllowed = removeNetworkAllowed;
        clone.authSupported = this.authSupported;
        clone.captchaUrl = this.captchaUrl;
        clone.dirId = this.dirId;
        clone.requiresUsername = this.requiresUsername;
        clone.rankingStatus = this.rankingStatus;
        clone.themisTruePositive = this.themisTruePositive;
        clone.blackListedInPreAuth = this.blackListedInPreAuth;
        clone.themisFalsePositive = this.themisFalsePositive;
        clone.themisDefinedNetwork = this.themisDefinedNetwork;
        clone.exclusive = this.exclusive;
        clone.connectionStatus = this.connectionStatus;
        clone.networkAlias = this.networkAlias;
        clone.tncMessage = this.tncMessage;
        clone.bestPredictedSuccess = this.bestPredictedSuccess;
        clone.credential = this.credential;
        clone.movingNetwork = this.movingNetwork;
        clone.themisQoE = this.themisQoE;
        clone.managedQoE = this.managedQoE;
        clone.hidden = this.hidden;
        clone.preferred = this.preferred;
        clone.userProbeEnabled = this.userProbeEnabled;
        clone.themisStatusKnown = this.themisStatusKnown;
        clone.autoConnectable = this.autoConnectable;
        clone.fhis2UserProbe = this.fhis2UserProbe;
        clone.redirectionUrl = this.redirectionUrl;

        clone.passpointNetwork = passpointNetwork;
        clone.passpointOperatorName = passpointOperatorName;

        return clone;
    }

    /**
     * Delegates to copy() instead of Object.clone, so Cloneable plays no part in duplicating a
     * network.
     */
    @Override
    public BaseNetwork clone() {
        return copy();
    }

    /**
     * Two networks are equal when their SSID and BSSID match; TextUtils.equals treats two nulls as
     * equal, and every other field, signal level included, is ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof WifiNetwork))
            return false;

        WifiNetwork other = (WifiNetwork) o;
        return TextUtils.equals(ssid, other.ssid) && TextUtils.equals(bssid, other.bssid);
    }

    public String getAccessType() {
        return accessType;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }

    @Deprecated
    public int getConfidence() {
        return confidence;
    }

    /**
     * Gets the {@code WifiNetwork's} current Connection status
     */
    public int getConnectionStatus() {
        return connectionStatus;
    }

    public Credential2 getCredential() {
        return credential;
    }

    public String getDirId() {
        return dirId;
    }

    public boolean getManagedQoEFlag() {
        return managedQoE;
    }

    public boolean getPreferredFlag() {
        return preferred;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }

    public String getSecurity() {
        return security;
    }

    public int getSignalLevel() {
        return signalLevel;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTncMessage() {
        return tncMessage;
    }

    /**
     * Gets the signal level to use in UI as an int value between 0 and 3 (inclusive)
     */
    public int getUiSignalLevel() {
        // Treats signalLevel as an RSSI and lets WifiManager.calculateSignalLevel bucket it into 4
        // levels, from 0 for the weakest to 3 for the strongest.
        return WifiManager.calculateSignalLevel(signalLevel, 4);
    }

    /**
     * Gets usage type, derived from the access type of iPass networks
     */
    public int getUsageType() {
        // Only iPass networks with a non-null access type can get a non-zero result. Prefixes are
        // tested in order: GI, GC, CG, FLT1, FLT.2 or 8021x give 1, then FH or DS give 2; for
        // example "FLT1x" yields 1, "DSx" yields 2, and "FLT.3" or any non-iPass network yields 0.
        if (ipassNetwork && accessType != null) {
            if (accessType.startsWith("GI") || accessType.startsWith("GC") || accessType.startsWith("CG")
                    || accessType.startsWith("FLT1") || accessType.startsWith("FLT.2") || accessType.startsWith("8021x")) {
                return 1;
            }

            if (accessType.startsWith("FH") || accessType.startsWith("DS")) {
                return 2;
            }
        }

        return 0;
    }

    public String getWifiKey() {
        return wifiKey;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, with null counting as 0, so equal networks hash
        // alike; a null SSID with a null BSSID gives 0.
        return (ssid == null ? 0 : ssid.hashCode()) * 31 + (bssid == null ? 0 : bssid.hashCode());
    }

    /**
     * Whether if the {@code WifiNetwork} is auto-connectable or not
     */
    public boolean isAutoConnectable() {
        return autoConnectable;
    }

    /**
     * Whether if the {@code WifiNetwork} is black listed in preauth or not
     */
    public boolean isBlackListedInPreAuth() {
        return blackListedInPreAuth;
    }

    public boolean isIpassNetwork() {
        return ipassNetwork;
    }

    /**
     * Whether if the {@code WifiNetwork} is allowed to be removed or not
     */
    public boolean isRemoveNetworkAllowed() {
        return removeNetworkAllowed;
    }

    public boolean isUserProbeEnabled() {
        return userProbeEnabled;
    }

    public boolean requiresAuthentication() {
        return authSupported;
    }

    public boolean requiresCredentials() {
        return requiresUsername;
    }

    /**
     * Substring test on the security string, so "WPA" already covers WPA2, and any value
     * containing WEP also counts; null security returns false.
     */
    public boolean requiresPsk() {
        if (security == null) {
            return false;
        }
        return security.contains("WPA") || security.contains("WPA2") || security.contains("WEP");
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setWifiKey(String wifiKey) {
        this.wifiKey = wifiKey;
    }

    /**
     * Whether the capabilities advertise EAP
     */
    public boolean supportsEap() {
        // Unlike requiresPsk, this has no null guard, so capabilities must be non-null when it is
        // called.
        return capabilities.contains("EAP");
    }

    /**
     * Whether the capabilities advertise PSK or WEP
     */
    public boolean supportsPsk() {
        // PSK may appear anywhere, but WEP must appear in brackets: "[WPA2-PSK-CCMP][ESS]" and
        // "[WEP][ESS]" give true, while "[ESS]" gives false.
        return capabilities.contains("PSK") || capabilities.contains("[WEP]");
    }

    /**
     * For example, SSID Cafe and BSSID 00:11:22:33:44:55 give "Cafe(00:11:22:33:44:55):"; a null
     * part prints as "null".
     */
    public String toCompactString() {
        return ssid + "(" + bssid + "):";
    }

    /**
     * Starts with the toCompactString form, then appends security, signal level, capabilities and
     * access type, each after a short key such as " lvl="; the confidence, under " ocn=", is added
     * only for iPass networks.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(ssid);
        sb.append("(").append(bssid).append("):");
        sb.append(" sec=");
        sb.append(security);
        sb.append(" lvl=");
        sb.append(signalLevel);
        sb.append(" cap=");
        sb.append(capabilities);
        sb.append(" acc=");
        sb.append(accessType);

        if (ipassNetwork) {
            sb.append(" ocn=");
            sb.append(confidence);
        }

        return sb.toString();
    }
}
