/*
 * Turns an AuthConfig network record and a user's Credentials into a password, an inner NAI and an
 * outer NAI. A constructor fixes the options: access type, auth format, provider prefix and
 * suffix, iSEEL and network USID flags, password mode and an optional CredentialConfig.
 * getAuthCreds then picks a password path, builds the NAI through buildNaiFromFields (or
 * buildNaiWithCredentials for X8021 access) and derives the outer NAI with
 * buildNaiForCredentialType. Results go into the caller's map under PASSWORD, NAI and OUTER_NAI.
 */
package com.sollevel.auth;

import android.content.Context;

import connection.Credentials;
import app.core.model.AccessType;
import app.policy.ActiveProfileManager;
import app.policy.AuthConfig;
import app.policy.DirectoryManager;
import passpoint.realm.CredentialNaiFormat;
import passpoint.realm.CredentialSource;
import passpoint.realm.SimpleNaiFormat;
import app.device.NaiBuilder;
import app.device.StringUtils;
import com.cytaren.aca.AcaDynamicPasswordJni;
import com.cytaren.aca.DynamicPasswordProvider;
import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.jsonlog.logger.JsonLogger;

import java.util.ArrayList;
import java.util.Map;

/**
 * Generates the NAI and the password used to authenticate on a network
 * described by an AuthConfig.
 */
public class NaiCredentialBuilder {

    /**
     * Per-account NAI settings that only the eight-argument constructor supplies. formatSource
     * feeds the auth format and the X8021 NAI; credentialSource decides the outer NAI.
     */
    private static class CredentialConfig{
        private String accountName;
        private SimpleNaiFormat formatSource;
        private CredentialNaiFormat credentialSource;

        CredentialConfig(String accountName, SimpleNaiFormat format, CredentialNaiFormat credentialSource){
            this.accountName = accountName;
            this.formatSource = format;
            this.credentialSource = credentialSource;
        }
    }

    /**
     * Null unless the eight-argument constructor ran. Every reader checks it for null first,
     * except buildNaiFromSource, which is reached only after buildNaiWithCredentials has checked
     * it.
     */
    private CredentialConfig credentialConfig;

    private final AuthConfig networkRecord;
    private AccessType accessType;
    private final String providerPrefix;
    private final String providerSuffix;
    private String authFormat;
    private boolean networkUsidEnabled;
    private final boolean iseelEnabled;
    private final AuthConfig.NwPasswordMode passwordMode;
    private boolean enabled = true;
    /**
     * When false, buildNaiFromFields returns an empty string. Only the single-argument constructor
     * leaves it false, and setRequiresNAI can change it later.
     */
    private boolean requiresNai = false;

    private boolean themisProbe;
    private boolean themisUserProbe;

    /**
     * Minimal setup: no provider prefix, suffix or auth format, iSEEL off and requiresNai false.
     * Generated NAIs are therefore empty strings and only the password carries data.
     */
    public NaiCredentialBuilder(AuthConfig networkRecord) {
        this.networkRecord = networkRecord;

        accessType = AccessProcedureUtil.getAccessType(networkRecord.getAuthMethod());
        providerPrefix = "";
        providerSuffix = "";
        authFormat = "";
        networkUsidEnabled = false;
        iseelEnabled = false;
        passwordMode = networkRecord.getPasswordMode();
        themisProbe = false;
        themisUserProbe = false;

    }

    /**
     * Null provider prefix or suffix become empty strings. authMethod is stored as the auth
     * format, and iSEEL stays off whatever the network record says.
     */
    public NaiCredentialBuilder(AuthConfig networkRecord, String authMethod, String accountName, SimpleNaiFormat naiFormat,
                                CredentialNaiFormat credential, String providerPrefix, String providerSuffix, boolean networkUSIDEnabled) {
        this.requiresNai = true;
        AuthConfig networkProperty = networkRecord;
        this.networkRecord = networkProperty;

        this.accessType = AccessProcedureUtil.getAccessType(networkProperty.getAuthMethod());
        this.providerPrefix = providerPrefix == null ? "" : providerPrefix;
        this.providerSuffix = providerSuffix == null ? "" : providerSuffix;
        this.authFormat = authMethod;

        this.credentialConfig = new CredentialConfig(accountName, naiFormat, credential);
        this.networkUsidEnabled = networkUSIDEnabled;

        this.passwordMode = networkRecord.getPasswordMode();

        this.iseelEnabled = false;
        this.themisProbe = false;
        this.themisUserProbe = false;
    }

    /**
     * Takes the iSEEL flag from the network record and sets both Themis flags. credentialConfig
     * stays null, so OUTER_NAI always falls back to the NAI.
     */
    public NaiCredentialBuilder(AuthConfig networkProperty, String authMethod, String providerPrefix, String providerSuffix, boolean networkUsidEnabled, boolean isThemisProbe, boolean isThemisUserProbe) {
        this.requiresNai = true;
        this.networkRecord = networkProperty;
        this.accessType = AccessProcedureUtil.getAccessType(networkProperty.getAuthMethod());
        this.providerPrefix = providerPrefix == null ? "" : providerPrefix;
        this.providerSuffix = providerSuffix == null ? "" : providerSuffix;
        this.authFormat = authMethod;
        this.networkUsidEnabled = networkUsidEnabled;
        this.iseelEnabled = networkRecord.isISEELEnabled();
        this.passwordMode = networkRecord.getPasswordMode();
        this.themisProbe = isThemisProbe;
        this.themisUserProbe = isThemisUserProbe;

    }

    /**
     * No network record: networkRecord is null and accessType is Unknown. getAuthCreds therefore
     * always takes the non-X8021 NAI path and logs an empty network name.
     */
    public NaiCredentialBuilder(boolean isISEELEnabled, boolean isNetworkUSIDEnabled, String authMethod, AuthConfig.NwPasswordMode passwordMode) {
        this.requiresNai = true;
        networkRecord = null;
        this.accessType = AccessType.Unknown;
        this.providerPrefix = "";
        this.providerSuffix = "";
        this.authFormat = authMethod;
        this.networkUsidEnabled = isNetworkUSIDEnabled;
        this.iseelEnabled = isISEELEnabled;
        this.passwordMode = passwordMode;
        this.themisProbe = false;

    }

    /**
     * Passes literal markers such as ##USERNAME## in place of real fields, giving a template NAI
     * for toString. Dynamic-password mode and current iSEEL eligibility still shape the result.
     */
    private String buildNai(Context context) {
        boolean iseelAuth = canDoISEELAuth(context);
        return buildNaiForUser(context, iseelAuth, this.passwordMode == AuthConfig.NwPasswordMode.DynPwd, "##USID##", "##CUSTPREFIX##", "##USERNAME##", "##DOMAIN##", "##ISEELUNAME##");
    }

    /**
     * Without an account name, builds from the credential fields with empty provider prefix and
     * suffix, unlike the non-X8021 path, which passes this object's prefix and suffix. With an
     * account name, it defers to the formatSource record.
     */
    private String buildNaiWithCredentials(Context context, DirectoryManager dirMgr, String usidType, Credentials creds,
                                           boolean isIseelAuth, String eccUsername, boolean isDynPasswordAuth) {
        String naiElement = "";
        if (this.credentialConfig == null || StringUtils.isNullOrEmpty(this.credentialConfig.accountName)) {
            naiElement = this.buildNaiFromFields(dirMgr, isIseelAuth, isDynPasswordAuth, usidType, creds.getCustomerPrefix(), creds.getUsername(), creds.getDomain(), eccUsername, "", "");
        } else {
            naiElement = this.buildNaiFromSource(dirMgr, isIseelAuth, isDynPasswordAuth, usidType, creds, eccUsername);
        }

        return naiElement;
    }

    /**
     * Returns null when there is no credential source or its type is neither USER_SPECIFIED nor
     * DEFINED_SOURCE; getAuthCreds then reuses the inner NAI. A DEFINED_SOURCE with an account
     * name formats through the credential record itself, passing the provider prefix, suffix and
     * USID flag. Without an account name, it builds from the fields.
     */
    private String buildNaiForCredentialType(Context context, DirectoryManager dirMgr, boolean isIseelAuth,
                                             boolean isDynPasswordAuth, String usidType, Credentials creds, String eccUsername) {
        String naiElement = null;
        if (this.credentialConfig != null && this.credentialConfig.credentialSource != null) {
            CredentialNaiFormat nai = this.credentialConfig.credentialSource;
            CredentialSource source = nai.getCredentialType();

            // user-specified text. Use it as-is.
            if (source == CredentialSource.USER_SPECIFIED) {
                naiElement = nai.getValue();
            }
            // data from profile
            else if (source == CredentialSource.DEFINED_SOURCE) {
                if (!StringUtils.isNullOrEmpty(this.credentialConfig.accountName)) {
                    JsonLogger.i("OM.AuthRecord" ,"account defined, must be campus network");
                    naiElement = nai.getNaiString(dirMgr, isIseelAuth, isDynPasswordAuth, usidType, creds.getCustomerPrefix(),
                            creds.getUsername(), creds.getDomain(), eccUsername, this.providerPrefix, this.providerSuffix, this.networkUsidEnabled);
                } else {
                    naiElement = this.buildNaiFromFields(dirMgr, isIseelAuth, isDynPasswordAuth, usidType, creds.getCustomerPrefix(), creds.getUsername(), creds.getDomain(), eccUsername,
                            this.providerPrefix, this.providerSuffix);
                }
            }
        }
        return naiElement;
    }

    /**
     * Context is used only to fetch the DirectoryManager; the provider prefix and suffix come from
     * this object.
     */
    private String buildNaiForUser(Context context, boolean isISEELAuth, boolean isDynPasswordAuth, String usidType, String customerPrefix, String username, String domain, String eccUsername) {
        DirectoryManager dirMgr = DirectoryManager.getInstance(context);
        return this.buildNaiFromFields(dirMgr, isISEELAuth, isDynPasswordAuth, usidType, customerPrefix, username, domain, eccUsername, this.providerPrefix, this.providerSuffix);
    }

    /**
     * Fallback when no auth format was programmed. It copies the formatSource value only if that
     * value is non-empty; otherwise the builder is left unchanged.
     */
    private void applyAuthFormat(NaiBuilder builder) {
        if (this.credentialConfig != null && this.credentialConfig.formatSource != null) {
            SimpleNaiFormat formatBuilder = this.credentialConfig.formatSource;
            String value = formatBuilder.getValue();
            if (!StringUtils.isNullOrEmpty(value)) {
                builder.setAuthFormat(value);
            }
        }
    }

    /**
     * Packs seven values in a fixed order: username, password, realm ID, nid, then the three
     * switches. It appends two empty builders for the encryptor to fill. getAuthCreds passes the
     * SSID as realmId, the customer prefix as nid and a fresh list, so index 0 is read as the ECC
     * username and index 1 as the password.
     */
    private boolean encryptCredentials(String realmId, String nid, Credentials credentials, ArrayList<StringBuilder> sbArray, String dirIdSwitch, String ssidSwitch, String ssaidSwitch) {
        ArrayList<String> params = new ArrayList();
        params.add(credentials.getUsername());
        params.add(credentials.getPassword());
        params.add(realmId);
        params.add(nid);
        params.add(dirIdSwitch);
        params.add(ssidSwitch);
        params.add(ssaidSwitch);

        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        sbArray.add(sb1);
        sbArray.add(sb2);

        boolean rc = com.cytaren.iSEEL.IseelCrypto.SPAPEncrypt(params, sbArray);
        if (rc) {
            JsonLogger.i("", "SPAP encryption Success");
        } else {
            JsonLogger.e("", "SPAP encryption Failure");
        }
        return rc;
    }

    /**
     * Returns an empty string when requiresNai is false. Otherwise it loads every field into a
     * fresh NaiBuilder, which assembles the string using the directory data.
     */
    private String buildNaiFromFields(DirectoryManager dirMgr, boolean iseelAuth, boolean isDynPasswordAuth, String usidType, String customerPrefix, String username, String domain, String eccUsername, String providerPrefix, String providerSuffix) {
        String nai = "";

        if (this.requiresNai) {
            NaiBuilder naiBuilder = new NaiBuilder();

            // if there's a programmed auth format, it will be used. otherwise
            // check credential record to see if there's one specified.
            if (!this.authFormat.isEmpty()) {
                naiBuilder.setAuthFormat(this.authFormat);
            } else {
                this.applyAuthFormat(naiBuilder);
            }

            naiBuilder.setNetworkUSIDEnabled(this.networkUsidEnabled);
            naiBuilder.setUniqueSID(usidType);
            naiBuilder.setCustomerPrefix(customerPrefix);
            naiBuilder.setUserName(username);
            naiBuilder.setEccUserName(eccUsername);
            naiBuilder.setDomain(domain);
            naiBuilder.setProviderPrefix(providerPrefix);
            naiBuilder.setProviderSuffix(providerSuffix);
            naiBuilder.setiSEELEnabled(iseelAuth);
            naiBuilder.setDynPasswordAuthEnabled(isDynPasswordAuth);
            nai = naiBuilder.naiString(dirMgr);
        }

        return nai;
    }

    /**
     * Formats through the account's SimpleNaiFormat with empty provider prefix and suffix;
     * formatSource must be non-null.
     */
    private String buildNaiFromSource(DirectoryManager dirMgr, boolean iseelAuth, boolean isDynPasswordAuth, String usidType, Credentials creds, String eccUsername) {
        return this.credentialConfig.formatSource.getNaiString(dirMgr, iseelAuth, isDynPasswordAuth, usidType, creds.getCustomerPrefix(), creds.getUsername(), creds.getDomain(), eccUsername, "", "", this.networkUsidEnabled);
    }

    /**
     * Both the builder's own flag and the global iSEEL policy must allow it. The flag can be true
     * only through the seven-argument and four-argument constructors.
     */
    public boolean canDoISEELAuth(Context context) {
        return this.iseelEnabled && IseelPolicy.getInstance(context).isISEELEnabled();
    }

    public boolean getAuthCreds(DynamicPasswordProvider dynamicPasswordProvider, Context context, DirectoryManager dirMgr, ActiveProfileManager activeProfMgr, String usidType, String ssid, String customerPrefix, Credentials creds, Map<String, String> authCreds, String dirIdSwitch, String ssidSwitch, String ssaidSwitch) {
        return this.getAuthCreds(dynamicPasswordProvider, context, dirMgr, activeProfMgr, usidType, ssid, customerPrefix, creds, this.canDoISEELAuth(context), authCreds, dirIdSwitch, ssidSwitch, ssaidSwitch);
    }

    /**
     * Returns false and leaves authCreds untouched when creds is null or iSEEL encryption fails.
     * Priority is DynPwd, then iSEEL, then the plain stored password. Example: passwordMode
     * DynPwd, access type GIS and no credential source give PASSWORD from the dynamic provider,
     * NAI from buildNaiFromFields with dynamic-password auth on and no ECC username, and OUTER_NAI
     * equal to NAI.
     */
    public boolean getAuthCreds(DynamicPasswordProvider dynamicPasswordProvider, Context context, DirectoryManager dirMgr, ActiveProfileManager activeProfMgr, String usidType, String ssid, String customerPrefix, Credentials creds, boolean iseelAuth, Map<String, String> authCreds, String dirIdSwitch, String ssidSwitch, String ssaidSwitch) {
        boolean status = false;
        boolean dyPasswordAuth = false;
        String eccUsername = null;
        if (creds != null) {
            JsonLogger.i("OM.AuthRecord", "getAuthCreds for Network=", this.networkRecord == null ? "" : this.networkRecord.getSsid(), ", iSEELEnabled=", this.iseelEnabled, ", canDoISEELAuth=", iseelAuth, ", PasswordMode=", this.passwordMode);
            // Counts as success whatever string getDynamicPassword returns, empty included.
            // iseelAuth is still passed unchanged to NAI building.
            if (this.passwordMode == AuthConfig.NwPasswordMode.DynPwd) {
                authCreds.put("PASSWORD", this.getDynamicPassword(dynamicPasswordProvider, dirMgr, activeProfMgr, context, ssid, customerPrefix));
                JsonLogger.i("OM.AuthRecord", "Dynamic password generated, client will do dynamic password authentication");
                status = true;
                dyPasswordAuth = true;
            } else if (iseelAuth) {
                ArrayList<StringBuilder> sbArray = new ArrayList();
                // If encryption fails, status stays false, so no PASSWORD, NAI or OUTER_NAI is
                // written.
                if (this.encryptCredentials(ssid, customerPrefix, creds, sbArray, dirIdSwitch, ssidSwitch, ssaidSwitch)) {
                    status = true;
                    eccUsername = ((StringBuilder)sbArray.get(0)).toString();
                    authCreds.put("PASSWORD", ((StringBuilder)sbArray.get(1)).toString());
                }
            } else {
                authCreds.put("PASSWORD", creds.getPassword());
                status = true;
            }

            if (status) {
                String nai = "";
                // Every other access type, Unknown included, builds from the credential fields
                // with this object's provider prefix and suffix.
                if (this.accessType == AccessType.X8021) {
                    nai = this.buildNaiWithCredentials(context, dirMgr, usidType, creds, iseelAuth, eccUsername, dyPasswordAuth);
                } else {
                    nai = this.buildNaiFromFields(dirMgr, iseelAuth, dyPasswordAuth, usidType, creds.getCustomerPrefix(), creds.getUsername(), creds.getDomain(), eccUsername, this.providerPrefix, this.providerSuffix);
                }

                authCreds.put("NAI", nai);

                String outerNai = this.buildNaiForCredentialType(context, dirMgr, iseelAuth, dyPasswordAuth, usidType, creds, eccUsername);
                if (outerNai != null) {
                    authCreds.put("OUTER_NAI", outerNai);
                } else {
                    authCreds.put("OUTER_NAI", nai);
                }
            } else {
                JsonLogger.i("OM.AuthRecord", "Failed to form NAI");
            }
        } else {
            JsonLogger.i("OM.AuthRecord", "No credentials to form NAI");
        }

        return status;
    }

    public AccessType getAuthMethod() {
        return this.accessType;
    }

    public String getDirId() {
        return this.networkRecord.getDirectoryId();
    }

    /**
     * A session identifier prefix of exactly "1M" selects getOTPPassword; anything else, null or
     * empty included, selects getDynamicPassword. Both receive the profile's user auth token, ACA
     * secret, the Android platform value, the SSID and the customer prefix. The prefix is read
     * from the ActiveProfileManager instance for context, not from activeProfMgr.
     */
    public String getDynamicPassword(DynamicPasswordProvider dynamicPasswordProvider, DirectoryManager dirMgr, ActiveProfileManager activeProfMgr, Context context, String ssid, String customerPrefix) {
        String dynPwd = "";
        String acaSecret = activeProfMgr.getAcaSecret();
        String userAuthToken = activeProfMgr.getAcaUserAuthToken();
        AcaDynamicPasswordJni.Platform platform = AcaDynamicPasswordJni.Platform.eANDROID;
        // Check if OTP is enabled
        String sessionIdPrefix = ActiveProfileManager.getInstance(context).getSessionIdentifierPrefix();

        if (!StringUtils.isNullOrEmpty(sessionIdPrefix)
                &&  sessionIdPrefix.equals("1M") ) {
            dynPwd = dynamicPasswordProvider.getOTPPassword(userAuthToken, acaSecret, platform.getValue(), ssid, customerPrefix);
            if (DirectoryManager.getInstance(context).isBetaCustomer()) {
                JsonLogger.i("OM.AuthRecord", "otp generated");
            }
        }
        else {

            dynPwd = dynamicPasswordProvider.getDynamicPassword(userAuthToken, acaSecret, platform.getValue(), ssid, customerPrefix);
            if (dirMgr.isBetaCustomer()) {
                JsonLogger.i("OM.AuthRecord", "dynpwd generated");
            }
        }
        return dynPwd;
    }

    public boolean getNetworkUSIDEnabled() {
        return this.networkUsidEnabled;
    }

    public AuthConfig.NwPasswordMode getNwPasswordMode() {
        return this.passwordMode;
    }

    public AuthConfig getNwRecord() {
        return this.networkRecord;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isThemisProbe() {
        return this.themisProbe;
    }

    public boolean isThemisUserProbe() {
        return this.themisUserProbe;
    }

    /**
     * Changes the access type that selects the X8021 NAI path and leads the toString output.
     */
    public void setAuthMethod(AccessType authMethod) {
        this.accessType = authMethod;
    }

    /**
     * This overload sets the auth format string, not the access type. A non-empty value overrides
     * the formatSource value in buildNaiFromFields.
     */
    public void setAuthMethod(String authMethod) {
        this.authFormat = authMethod;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNetworkUSIDEnabled(boolean networkUsidEnabled) {
        this.networkUsidEnabled = networkUsidEnabled;
    }

    public void setRequiresNAI(boolean requires) {
        this.requiresNai = requires;
    }

    public void setThemisProbe(boolean themisProbe) {
        this.themisProbe = themisProbe;
    }

    public void setThemisUserProbe(boolean themisUserProbe) {
        this.themisUserProbe = themisUserProbe;
    }

    /**
     * Joins the access type name and the quoted template NAI. Example: X8021 with requiresNai
     * false gives X8021-"".
     */
    public String toString(Context context) {
        return this.accessType.name() + "-\"" + this.buildNai(context) + "\"";
    }
}
