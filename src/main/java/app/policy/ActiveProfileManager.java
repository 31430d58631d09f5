package app.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.device.StringUtils;
import app.types.CredentialType;

/**
 * The user's side of the active profile, kept in the app's private SharedPreferences
 * "user_option_pref": credentials (saved and still unverified), their check state, the profile
 * and activation ids, the usage limit, notification snooze, VPN, push registration and debug
 * settings. A process-wide singleton.
 */
public class ActiveProfileManager {
	private static final String PREFS = "user_option_pref";

	private static ActiveProfileManager instance;

	private final Context context;
	private final SharedPreferences prefs;

	private ActiveProfileManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized ActiveProfileManager getInstance(Context context) {
		if (instance == null) {
			instance = new ActiveProfileManager(context);
		}
		return instance;
	}

	private String get(String key) {
		return prefs.getString(key, null);
	}

	private void put(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	private void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	// --- credentials ---

	public String getPrefix() {
		return get("prefix");
	}

	public String getUserName() {
		return get("username");
	}

	public String getDomain() {
		return get("domain");
	}

	public String getPassword() {
		return get("password_v2");
	}

	/**
	 * The password as older versions stored it.
	 */
	public String getPasswordOld() {
		return get("password");
	}

	public boolean getRememberpwd() {
		return prefs.getBoolean("remember_password", true);
	}

	/**
	 * Saves the credentials; the password is set apart with setPassword.
	 */
	public void setCredentials(String prefix, String userName, String domain, boolean rememberPassword) {
		prefs.edit().putString("prefix", prefix).putString("username", userName).putString("domain", domain)
				.putBoolean("remember_password", rememberPassword).commit();
	}

	public void setPassword(String password) {
		put("password_v2", password);
	}

	public void clearPassword() {
		prefs.edit().remove("password_v2").remove("password").commit();
	}

	/**
	 * Forgets the saved credentials, old and new.
	 */
	public void clearUserCredData() {
		prefs.edit().remove("prefix").remove("username").remove("domain").remove("password").remove("password_v2")
				.remove("remember_password").commit();
	}

	/**
	 * Credentials entered but not yet checked against the server.
	 */
	public void setUnverifiedCredentials(String prefix, String userName, String domain, String password, boolean rememberPassword) {
		prefs.edit().putString("unverified_prefix", prefix).putString("unverified_username", userName)
				.putString("unverified_domain", domain).putString("unverified_password", password)
				.putBoolean("remember_password", rememberPassword).commit();
	}

	public String getUnverifiedPrefix() {
		return get("unverified_prefix");
	}

	public String getUnverifiedUserName() {
		return get("unverified_username");
	}

	public String getUnverifieddomain() {
		return get("unverified_domain");
	}

	public String getUnverifiedPassword() {
		return get("unverified_password");
	}

	/**
	 * Whether the credentials were assigned by the account activation rather than entered.
	 */
	public boolean isAutoAssignedCredentials() {
		return prefs.getBoolean("auto_assigned_credentials", false);
	}

	public void setAutoAssignedCredentials(boolean autoAssigned) {
		putBoolean("auto_assigned_credentials", autoAssigned);
	}

	public CredentialType getCredType() {
		return isAutoAssignedCredentials() ? CredentialType.AUTO_ASSIGNED : CredentialType.USER_DEFINED;
	}

	// --- credential check ---

	public boolean areCredentialsChecked() {
		return prefs.getBoolean("credentials_checked", false);
	}

	public void setCredentialsCheckState(boolean checked) {
		putBoolean("credentials_checked", checked);
	}

	public boolean areCredentialsIncorrect() {
		return prefs.getBoolean("credentials_incorrect", false);
	}

	public void setCredentialsAreIncorrect(boolean incorrect) {
		putBoolean("credentials_incorrect", incorrect);
	}

	public boolean areCredentialsSaved() {
		return prefs.getBoolean("credentials_saved", false);
	}

	public void setCredentialSavedState(boolean saved) {
		putBoolean("credentials_saved", saved);
	}

	/**
	 * The server's answer to the last check, e.g. "AUTHENTICATED"; "" before any.
	 */
	public String getAuthCheckResult() {
		return prefs.getString("auth_check_result", "");
	}

	public void setAuthCheckResult(String result) {
		put("auth_check_result", result);
	}

	public int getCredentialsCheckRemainingRetry() {
		return prefs.getInt("credentials_check_retry", 3);
	}

	public void setCredentialsCheckRemainingRetry(int retry) {
		prefs.edit().putInt("credentials_check_retry", retry).commit();
	}

	public long getCredVerifiedTime() {
		return prefs.getLong("credentials_verified_time", 0);
	}

	public void setCredVerifiedTime(long time) {
		prefs.edit().putLong("credentials_verified_time", time).commit();
	}

	// --- account activation ---

	public String getAcaSecret() {
		return get("aca_secret");
	}

	public String getAcaUserAuthToken() {
		return get("aca_user_auth_token");
	}

	public String getSessionIdentifierPrefix() {
		return get("session_identifier_prefix");
	}

	/**
	 * Dynamic passwords need the activation's secret and user token.
	 */
	public boolean canDoDynamicPasswordAuth() {
		return !StringUtils.isNullOrEmpty(getAcaSecret()) && !StringUtils.isNullOrEmpty(getAcaUserAuthToken());
	}

	// --- identity ---

	public String getProfileID() {
		return get("profile_id");
	}

	public void setProfileID(String profileId) {
		put("profile_id", profileId);
	}

	public void setPin(String pin) {
		put("pin", pin);
	}

	public String getEmail() {
		return get("email");
	}

	public void setEmail(String email) {
		put("email", email);
	}

	/**
	 * The e-mail address the app was activated with.
	 */
	public String getActivationEmail() {
		return getEmail();
	}

	/**
	 * The user name, with "@domain" when a domain is set.
	 */
	public String getRealIdentity() {
		String user = StringUtils.null2Empty(getUserName());
		String domain = getDomain();
		return StringUtils.isNullOrEmpty(domain) ? user : user + "@" + domain;
	}

	/**
	 * The real identity behind the customer prefix.
	 */
	public String getIpassIdentity() {
		return StringUtils.null2Empty(getPrefix()) + getRealIdentity();
	}

	public String getDeviceIdentity() {
		return ActivationState.getInstance(context).getDeviceId();
	}

	public void setTestProfileMode(boolean testMode) {
		putBoolean("test_profile_mode", testMode);
	}

	public void setISEELKeysValid(boolean valid) {
		putBoolean("iseel_keys_valid", valid);
	}

	// --- usage limit ---

	/**
	 * The limit in units of getMdsUsageUnit.
	 */
	public float getMdsUsageLimit() {
		return prefs.getFloat("mds_usage_limit", 0);
	}

	public void setMdsUsageLimit(float limit) {
		prefs.edit().putFloat("mds_usage_limit", limit).commit();
	}

	/**
	 * The size of one unit in bytes, e.g. 1048576 for MB.
	 */
	public long getMdsUsageUnit() {
		return prefs.getLong("mds_usage_unit", 1 << 20);
	}

	public void setMdsUsageUnit(long unit) {
		prefs.edit().putLong("mds_usage_unit", unit).commit();
	}

	/**
	 * E.g. a limit of 1.5 with unit 1048576 gives 1572864.
	 */
	public long getMdsUsageLimitBytes() {
		return (long) (getMdsUsageLimit() * getMdsUsageUnit());
	}

	/**
	 * The day of the month the billing period starts on.
	 */
	public int getMdsUsageStartDate() {
		return prefs.getInt("mds_usage_start_date", 1);
	}

	public void setUsageStartDate(Integer day) {
		prefs.edit().putInt("mds_usage_start_date", day).commit();
	}

	public boolean isMdsUsageWarningEnabled() {
		return prefs.getBoolean("mds_usage_warning", false);
	}

	public void setMdsUsageWarningEnabled(boolean enabled) {
		putBoolean("mds_usage_warning", enabled);
	}

	// --- settings ---

	public boolean isAutoconnect() {
		return prefs.getBoolean("auto_connect", true);
	}

	public void setAutoconnect(boolean autoConnect) {
		putBoolean("auto_connect", autoConnect);
	}

	public boolean isHotspotOfflineDataOn() {
		return prefs.getBoolean("hotspot_offline_data", false);
	}

	public boolean getNotificationSnoozeState() {
		return prefs.getBoolean("scan_notification_snoozed", false);
	}

	public void setScanNotificationSnoozeState(boolean snoozed) {
		putBoolean("scan_notification_snoozed", snoozed);
	}

	public long getNextNotificationtime() {
		return prefs.getLong("next_notification_time", 0);
	}

	public void setNextNotificationtime(long time) {
		prefs.edit().putLong("next_notification_time", time).commit();
	}

	public void setWhatsNewDisplayLaunchPreference(boolean display) {
		putBoolean("whats_new_on_launch", display);
	}

	/**
	 * True once What's New was shown and is not to be shown at launch again.
	 */
	public boolean isWhatsNewDisplayed() {
		return !prefs.getBoolean("whats_new_on_launch", true);
	}

	public void setLaunchTime() {
		prefs.edit().putLong("launch_time", System.currentTimeMillis()).commit();
	}

	public long getLaunchTime() {
		return prefs.getLong("launch_time", 0);
	}

	/**
	 * android.util.Log levels; debugging means DEBUG or VERBOSE.
	 */
	public void setLogLevel(int level) {
		prefs.edit().putInt("log_level", level).commit();
	}

	/**
	 * The level setLogLevel kept; INFO until one was set.
	 */
	public int getLogLevel() {
		return prefs.getInt("log_level", 4);
	}

	public boolean isDebugging() {
		return prefs.getInt("log_level", 4) <= 3;
	}

	// --- VPN ---

	/**
	 * The VPN switch of the settings screen, whose key is the pref_vpn_enable string.
	 */
	public boolean isVpnEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_vpn_enable", false);
	}

	/**
	 * 0 on demand, 1 always through the provider's gateway.
	 */
	public int getVpnMode() {
		return prefs.getInt("vpn_mode", 0);
	}

	public void setVpnMode(int mode) {
		prefs.edit().putInt("vpn_mode", mode).commit();
	}

	public String getVpnHostName() {
		return get("vpn_host");
	}

	public void setVpnHostName(String host) {
		put("vpn_host", host);
	}

	/**
	 * Whether the user has confirmed that the app may start the VPN.
	 */
	public boolean allowAppToLaunchVpn() {
		return prefs.getBoolean("vpn_launch_allowed", false);
	}

	public void setAllowAppToLaunchVpn(boolean allowed) {
		putBoolean("vpn_launch_allowed", allowed);
	}

	// --- push registration ---

	public String getRegistrationId() {
		return prefs.getString("gcm_registration_id", "");
	}

	/**
	 * The app version the registration id was stored under.
	 */
	public int getAppVersion() {
		return prefs.getInt("gcm_app_version", Integer.MIN_VALUE);
	}

	public void storeRegistrationId(String registrationId, int appVersion) {
		prefs.edit().putString("gcm_registration_id", registrationId).putInt("gcm_app_version", appVersion).commit();
	}

	/**
	 * The push transaction ids stored since the last acknowledgment; null when there are none.
	 */
	public String[] getGcmTransId() {
		String ids = get("gcm_trans_id");
		return StringUtils.isNullOrEmpty(ids) ? null : ids.split("\n");
	}

	/**
	 * Adds the id to those that wait for their acknowledgment.
	 */
	public void storeGcmTransId(String transId) {
		String ids = get("gcm_trans_id");
		put("gcm_trans_id", StringUtils.isNullOrEmpty(ids) ? transId : ids + "\n" + transId);
	}

	public void clearGcmTransIdStore() {
		prefs.edit().remove("gcm_trans_id").commit();
	}

	public void clearPrefs() {
		prefs.edit().clear().commit();
	}

	/**
	 * The user's settings' section of the debug info.
	 */
	@Override
	public String toString() {
		return "### Active Profile\n"
				+ "profile id: " + getProfileID() + " user: " + getUserName() + " domain: " + getDomain() + "\n"
				+ "credentials checked: " + areCredentialsChecked() + " incorrect: " + areCredentialsIncorrect() + "\n"
				+ "autoconnect: " + isAutoconnect() + " vpn: " + isVpnEnabled() + " mode: " + getVpnMode() + "\n"
				+ "log level: " + getLogLevel() + "\n";
	}
}
