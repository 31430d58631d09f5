package app.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.device.StringUtils;
import app.themis.ThemisKeyPair;

/**
 * The activation state of the app and of its SDK, kept in the app's private SharedPreferences:
 * "sdk_state" holds what the SDK provisions (activated state, client id, device status, network
 * lists, Themis keys, update marks), "app_state" what the screens keep (first launch, debug and
 * simulation switches, referrer, pending records). A process-wide singleton.
 *
 * Activated states: 0 not activated, 1 activated with the default profile, 2 activated, 3
 * suspended.
 */
public class ActivationState {
	private static final String SDK_PREFS = "sdk_state";
	private static final String APP_PREFS = "app_state";
	private static final String JSON_LOG_PREFS = "JsonLogs";
	private static final String LIST_SEPARATOR = "\n";

	private static ActivationState instance;

	private final Context context;
	private final SharedPreferences sdkPrefs;
	private final SharedPreferences appPrefs;
	private Boolean defaultBundle;

	private ActivationState(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		sdkPrefs = this.context.getSharedPreferences(SDK_PREFS, Context.MODE_PRIVATE);
		appPrefs = this.context.getSharedPreferences(APP_PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized ActivationState getInstance(Context context) {
		if (instance == null) {
			instance = new ActivationState(context);
		}
		return instance;
	}

	public static String getAppActivatedStateString(int state) {
		switch (state) {
		case 0:
			return "NOT_ACTIVATED";
		case 1:
			return "ACTIVATED_DEFAULT";
		case 2:
			return "ACTIVATED_COMPLETE";
		case 3:
			return "SUSPENDED";
		default:
			return "UNKNOWN(" + state + ")";
		}
	}

	public static void setClientID(Context context, String clientId) {
		getInstance(context).sdkPrefs.edit().putString("client_id", clientId).commit();
	}

	// --- string lists, one entry a line ---

	private static List<String> getList(SharedPreferences prefs, String key) {
		List<String> list = new ArrayList<String>();
		String stored = prefs.getString(key, "");
		for (String item : stored.split(LIST_SEPARATOR)) {
			if (item.length() > 0) {
				list.add(item);
			}
		}
		return list;
	}

	private static void putList(SharedPreferences prefs, String key, List<String> list) {
		StringBuilder sb = new StringBuilder();
		for (String item : list) {
			sb.append(sb.length() == 0 ? "" : LIST_SEPARATOR).append(item);
		}
		prefs.edit().putString(key, sb.toString()).commit();
	}

	/**
	 * Adds the entry unless it is already listed.
	 */
	private synchronized void append(String key, String entry) {
		if (StringUtils.isNullOrEmpty(entry)) {
			return;
		}
		List<String> list = getList(sdkPrefs, key);
		if (!list.contains(entry)) {
			list.add(entry);
			putList(sdkPrefs, key, list);
		}
	}

	private synchronized void delete(String key, String entry) {
		List<String> list = getList(sdkPrefs, key);
		if (list.remove(entry)) {
			putList(sdkPrefs, key, list);
		}
	}

	// --- activation ---

	public int getAppActivatedState() {
		return sdkPrefs.getInt("activated_state", 0);
	}

	public void setActivatedState(int state) {
		sdkPrefs.edit().putInt("activated_state", state).commit();
	}

	public void setActivationMode(String mode) {
		sdkPrefs.edit().putString("activation_mode", mode).commit();
	}

	/**
	 * The account screen is offered once the app is fully activated.
	 */
	public boolean isAccountSettingsEnabled() {
		return getAppActivatedState() == 2;
	}

	/**
	 * The app's bundled profile is the default one when its server configuration names a default
	 * profile: loading it activates the app with state 1 and a later activation completes it.
	 */
	public synchronized boolean isDefaultBundle() {
		if (defaultBundle == null) {
			defaultBundle = !StringUtils.isNullOrEmpty(new ServerConfigLoader(context).getProfileID());
		}
		return defaultBundle;
	}

	public String getClientID() {
		return sdkPrefs.getString("client_id", null);
	}

	/**
	 * The client id, or null while none has been provisioned.
	 */
	public String getValidClientId() {
		String clientId = getClientID();
		return StringUtils.isNullOrEmpty(clientId) ? null : clientId;
	}

	public boolean isClientActivated() {
		return getValidClientId() != null;
	}

	/**
	 * The id of this installation, made once.
	 */
	public synchronized String getDeviceId() {
		String id = sdkPrefs.getString("device_id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			sdkPrefs.edit().putString("device_id", id).commit();
		}
		return id;
	}

	/**
	 * 1 registered, 2 unregistered, 3 suspended.
	 */
	public int getDeviceStatus() {
		return sdkPrefs.getInt("device_status", 1);
	}

	public void setDeviceStatus(int status) {
		sdkPrefs.edit().putInt("device_status", status).commit();
	}

	public boolean getDoingSilentProvision() {
		return appPrefs.getBoolean("silent_provision", false);
	}

	public void setDoingSilentProvision(boolean silent) {
		appPrefs.edit().putBoolean("silent_provision", silent).commit();
	}

	public String getLastSuccessfulActivationToken() {
		return sdkPrefs.getString("activation_token", null);
	}

	public void setLastSuccessfulActivationToken(String token) {
		sdkPrefs.edit().putString("activation_token", token).commit();
	}

	// --- profile updates ---

	/**
	 * "" until a bundle has been extracted.
	 */
	public String getLastBundleExtracted() {
		return sdkPrefs.getString("last_bundle", "");
	}

	public void setLastBundleExtracted(String bundle) {
		sdkPrefs.edit().putString("last_bundle", bundle).commit();
	}

	public void setLastUpdate(long time) {
		sdkPrefs.edit().putLong("last_update", time).commit();
	}

	/**
	 * The time of the last profile update, e.g. "2024-05-01T10:00:00+0000"; null before any.
	 */
	public String getProfileUpdate() {
		long time = sdkPrefs.getLong("last_update", 0);
		if (time == 0) {
			return null;
		}
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(time));
	}

	// --- versions ---

	public int getClientBaseVersion() {
		return sdkPrefs.getInt("client_base_version", 0);
	}

	public void setClientBaseVersion(int version) {
		sdkPrefs.edit().putInt("client_base_version", version).commit();
	}

	/**
	 * The version code stored by storeCurrentAppVersionCode; 0 before.
	 */
	public int getAppDataVersionCode() {
		return appPrefs.getInt("app_version_code", 0);
	}

	public void storeCurrentAppVersionCode() {
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
		}
		appPrefs.edit().putInt("app_version_code", versionCode).commit();
	}

	// --- first launch ---

	public boolean isFirstLaunch() {
		return appPrefs.getBoolean("first_launch", true);
	}

	public void setFirstLaunchDone() {
		appPrefs.edit().putBoolean("first_launch", false).commit();
	}

	public void clearFirstLaunchFlag() {
		appPrefs.edit().remove("first_launch").commit();
	}

	// --- networks the user prefers, excludes, or that were saved as EAP networks ---

	public List<String> getEAPNetworks() {
		return getList(sdkPrefs, "eap_networks");
	}

	public void appendEAPNetwork(String ssid) {
		append("eap_networks", ssid);
	}

	public void deleteEAPNetwork(String ssid) {
		delete("eap_networks", ssid);
	}

	public List<String> getPreferredNetworks() {
		return getList(sdkPrefs, "preferred_networks");
	}

	public void appendPreferredNetwork(String ssid) {
		append("preferred_networks", ssid);
	}

	public void deletePreferredNetwork(String ssid) {
		delete("preferred_networks", ssid);
	}

	public void clearPreferredNetworksPref() {
		sdkPrefs.edit().remove("preferred_networks").commit();
	}

	public List<String> retrieveExclusiveNetworksEx() {
		return getList(sdkPrefs, "exclusive_networks_ex");
	}

	public void appendExclusiveNetworkEx(String ssid) {
		append("exclusive_networks_ex", ssid);
	}

	public void deleteExclusiveNetworksEx(String ssid) {
		delete("exclusive_networks_ex", ssid);
	}

	public void cleanExclusiveNetwork() {
		sdkPrefs.edit().remove("exclusive_networks").commit();
	}

	public void cleanExclusiveNetworkEx() {
		sdkPrefs.edit().remove("exclusive_networks_ex").commit();
	}

	/**
	 * Moves the networks of the older exclusion list into the current one.
	 */
	public synchronized void migrateExcludeNetworksList() {
		for (String ssid : getList(sdkPrefs, "exclusive_networks")) {
			appendExclusiveNetworkEx(ssid);
		}
		cleanExclusiveNetwork();
	}

	// --- Themis ---

	/**
	 * Null when no key is stored.
	 */
	public ThemisKeyPair getThemisKey() {
		String key = sdkPrefs.getString("themis_key", null);
		String uuid = sdkPrefs.getString("themis_key_uuid", null);
		if (key == null || uuid == null) {
			return null;
		}
		return new ThemisKeyPair(key, uuid);
	}

	public void setThemisKey(ThemisKeyPair key) {
		sdkPrefs.edit().putString("themis_key", key.get_key()).putString("themis_key_uuid", key.get_uuid()).commit();
	}

	public void deleteThemisKey() {
		sdkPrefs.edit().remove("themis_key").remove("themis_key_uuid").commit();
	}

	public long getThemisLastCallTime(String name) {
		return sdkPrefs.getLong(name, 0);
	}

	public void setThemisLastCallTime(String name, long time) {
		sdkPrefs.edit().putLong(name, time).commit();
	}

	public long getThemisTtml(String name) {
		return sdkPrefs.getLong(name, 0);
	}

	public void setThemisTtml(String name, long time) {
		sdkPrefs.edit().putLong(name, time).commit();
	}

	public long getThemisProbeCacheTs() {
		return sdkPrefs.getLong("themis_probe_cache_ts", 0);
	}

	public void setThemisProbeCacheTs(long time) {
		sdkPrefs.edit().putLong("themis_probe_cache_ts", time).commit();
	}

	// --- records waiting to be sent ---

	public long getLastDemeterUploadTime() {
		return sdkPrefs.getLong("demeter_upload_time", 0);
	}

	public void setLastDemeterUploadTime(long time) {
		sdkPrefs.edit().putLong("demeter_upload_time", time).commit();
	}

	/**
	 * Whether the Wi-Fi IP address may go into the records; off unless stored.
	 */
	public boolean reportWiFiIP() {
		return sdkPrefs.getBoolean("report_wifi_ip", false);
	}

	public String getPendingAdIdRecord() {
		return appPrefs.getString("pending_aid_record", null);
	}

	public void savePendingAidRecord(String record) {
		appPrefs.edit().putString("pending_aid_record", record).commit();
	}

	public void clearAidRecord() {
		appPrefs.edit().remove("pending_aid_record").commit();
	}

	public String getLastOnNetSentCal() {
		return appPrefs.getString("last_on_net_sent", null);
	}

	/**
	 * True at most once a day: the first call after 24 hours records the time and returns true.
	 */
	public synchronized boolean isDbMaintenanceRequired() {
		long now = System.currentTimeMillis();
		long last = appPrefs.getLong("db_maintenance_time", 0);
		if (now - last > 86400000L) {
			appPrefs.edit().putLong("db_maintenance_time", now).commit();
			return true;
		}
		return false;
	}

	// --- referrer ---

	/**
	 * "NotFound" until the install referrer gave a token.
	 */
	public String getReferrerToken() {
		return appPrefs.getString("referrer_token", "NotFound");
	}

	public void saveReferrerToken(String token) {
		appPrefs.edit().putString("referrer_token", token).commit();
	}

	public void cleanReferrerToken() {
		appPrefs.edit().remove("referrer_token").commit();
	}

	// --- debug switches ---

	public boolean isDSDebugModeON() {
		return appPrefs.getBoolean("ds_debug_mode", false);
	}

	public void setDSDebugMode(boolean on) {
		appPrefs.edit().putBoolean("ds_debug_mode", on).commit();
	}

	public boolean isFhisDebugModeON() {
		return appPrefs.getBoolean("fhis_debug_mode", false);
	}

	public void setFhisDebugModeON(boolean on) {
		appPrefs.edit().putBoolean("fhis_debug_mode", on).commit();
	}

	public boolean showFhisDebugSettings() {
		return appPrefs.getBoolean("show_fhis_debug", false);
	}

	public void showFhisDebugSetting(boolean show) {
		appPrefs.edit().putBoolean("show_fhis_debug", show).commit();
	}

	public void setHSFGoogleAPIKey(String key) {
		appPrefs.edit().putString("hsf_google_api_key", key).commit();
	}

	/**
	 * Makes the app behave as on a device without mobile data and/or an Android version before
	 * Froyo.
	 */
	public void simulate(boolean wiFiOnly, boolean preFroyo) {
		appPrefs.edit().putBoolean("simulate_wifi_only", wiFiOnly).putBoolean("simulate_pre_froyo", preFroyo).commit();
	}

	public boolean isWiFiOnly() {
		return appPrefs.getBoolean("simulate_wifi_only", false)
				|| !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public boolean isPreFroyo() {
		return appPrefs.getBoolean("simulate_pre_froyo", false) || Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO;
	}

	// --- clearing ---

	public void clearSdkPrefs() {
		sdkPrefs.edit().clear().commit();
	}

	public void clearPrefs() {
		sdkPrefs.edit().clear().commit();
		appPrefs.edit().clear().commit();
	}

	public void clearJsonLogPrefStore() {
		context.getSharedPreferences(JSON_LOG_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}

	/**
	 * The activation's section of the debug info.
	 */
	@Override
	public String toString() {
		return "### Activation State\n"
				+ "activated: " + getAppActivatedStateString(getAppActivatedState()) + "\n"
				+ "client id: " + getClientID() + "\n"
				+ "device status: " + getDeviceStatus() + "\n"
				+ "last bundle: " + getLastBundleExtracted() + "\n"
				+ "last update: " + getProfileUpdate() + "\n";
	}
}
