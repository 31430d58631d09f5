/*
 * Drives and tracks one Wi-Fi connection through WifiManager. connect() finds or adds a saved
 * configuration, enables it and arms a timeout. Wi-Fi, network and supplicant events, subscribed
 * in initialize(), then update linkState, supplicantState, wifiState and currentNetwork, and
 * become WifiLinkEvent objects passed to the one WifiLinkListener. updateConnectionInfo, shared by
 * the network and supplicant handlers, rebuilds currentNetwork from the platform's connection
 * info. TimeoutHandler reports a failure unless a connected or disconnected state cancels the
 * timer first. Other methods manage saved configurations, Passpoint profiles, security labels and
 * Wi-Fi locks; connect, disconnect and updateConnectionInfo share the object lock.
 */
package app.wifi.manager;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.net.wifi.hotspot2.pps.Credential;
import android.net.wifi.hotspot2.pps.HomeSp;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import app.core.AppResources;
import connection.Credentials;
import app.core.events.EventBus;
import app.core.link.LinkStateType;
import app.core.link.SupplicantStateType;
import app.policy.AuthConfig;
import app.core.subscriber.EventSubscriber;
import app.device.DeviceUtils;
import app.device.SdkUtil;
import app.device.StringUtils;
import app.autoconnect.NetworkConfigRemovalPolicy;

import com.sollevel.conn.wlan.events.LinkAssociationFailedEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticatingEvent;
import com.sollevel.conn.wlan.events.LinkAuthenticationFailed;
import com.sollevel.conn.wlan.events.LinkConnectedEvent;
import com.sollevel.conn.wlan.events.LinkConnectingEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectedEvent;
import com.sollevel.conn.wlan.events.LinkDisconnectingEvent;
import com.sollevel.conn.wlan.events.LinkIPFailedEvent;
import com.sollevel.conn.wlan.events.LinkInitiatedEvent;
import com.sollevel.conn.wlan.events.ObtainIPAddrEvent;
import com.sollevel.conn.wlan.events.WifiKeyInvalidEvent;
import com.sollevel.conn.wlan.events.WifiKeyRequiredEvent;
import com.sollevel.conn.wlan.events.WifiLinkEvent;
import com.sollevel.events.wifi.OMWiFiNetworkChangedEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.events.wifi.OMWiFiSupplicantStateEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Callers construct it and then call initialize() before events flow; until then no EventBus
 * listener is registered and fullWifiLock and scanOnlyWifiLock are null.
 */
public class WifiConnectionManager {

	private static final String TAG = "OM.WifiManager";

	/**
	 * What code of the single delayed message TimeoutHandler acts on; startAssociationTimeout
	 * posts it only after cancelTimeout has removed any earlier one, so at most one is pending.
	 */
	private static final int TIMEOUT_MSG = 2;

	/**
	 * Delay before an attempt is reported as failed for most networks; directory-sourced 802.1X
	 * networks get TIMEOUT_8021X instead.
	 */
	private static final int TIMEOUT = 30000; // 30 seconds

	private static final int TIMEOUT_8021X = 60000; // 1 minute

	private Context context;

	WifiManager wifiManager;

	/**
	 * Set by connect once the first enable succeeds; setHighestPriority writes the priority and
	 * the updateNetwork result back into it, so it must be non-null by then.
	 */
	private WifiConfiguration activeWifiConfig;

	/**
	 * Only receiver of link events; postLinkEvent drops events when it is null.
	 */
	private WifiLinkListener linkListener;

	/**
	 * Consulted by delete(WifiConfiguration) before a saved network is removed; while null, every
	 * removal request goes through.
	 */
	private NetworkConfigRemovalPolicy removeChecker;

	/**
	 * Last detailed link state seen by onNetworkStateChanged; the handlers and TimeoutHandler
	 * compare against it, for example to tell an IP failure from an association failure.
	 */
	private LinkStateType linkState = LinkStateType.LINK_IDLE;

	/**
	 * Holds the previous supplicant state: onSupplicantStateChanged writes it only after handling
	 * the new one, so handleAuthFailure sees the state that came before DISCONNECTED.
	 */
	private SupplicantStateType supplicantState = SupplicantStateType.UNINITIALIZED;

	/**
	 * Starts as UNKNOWN so the first enabled or disabled report after startup neither requests a
	 * scan nor posts a disconnect.
	 */
	private int wifiState = WifiManager.WIFI_STATE_UNKNOWN;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the manager, and timeouts are handled on that thread.
	 */
	private Handler timeoutHandler = new TimeoutHandler();

	/**
	 * Wall-clock time of the last connect(); isConnectedOrConnecting treats the 10 seconds after
	 * it as connecting.
	 */
	private long lastConnectTime = 0;

	private List<WifiNetwork> pendingNetworks = new ArrayList<>();

	private boolean linkConnected = false;     // whether link has been connected

	/**
	 * Cleared whenever a timeout is armed and set when one fires; a disconnect while obtaining an
	 * IP then skips a second LinkIPFailedEvent.
	 */
	private boolean associationTimedOut = false; // whether timed out

	private boolean connectInProgress = false; // if a connect() has been called, still in progress

	/**
	 * Network the link events describe. Events built from it carry a clone, so listeners keep a
	 * snapshot while clear() or replacement changes this object.
	 */
	private WifiNetwork currentNetwork;

	private EventBus eventBus;
	private WifiStateListener wifiStateListener;
	private NetworkChangeListener networkChangeListener;
	private SupplicantStateListener supplicantStateListener;

	/**
	 * Created by initialize(); null before it runs.
	 */
	public WifiLockManager fullWifiLock;
	public WifiLockManager scanOnlyWifiLock;

	/**
	 * WifiConnectionManager CONSTRUCTOR
	 */
	public WifiConnectionManager(Context context, WifiLinkListener wifiLinkListener) {
		JsonLogger.i(TAG, String.format("constructor %d", hashCode()));

		this.context = context;
		this.linkListener = wifiLinkListener;

		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Starts as an empty placeholder so handlers can read its ssid and clone it before any
		// connect.
		currentNetwork = new WifiNetwork("", "", "", 0, 0d, "");
		eventBus = EventBus.getInstance();
		// The listeners are created here but only subscribed in initialize().
		wifiStateListener = new WifiStateListener();
		networkChangeListener = new NetworkChangeListener();
		supplicantStateListener = new SupplicantStateListener();

	}

	public int calculateSignalLevel(int rssi, int numLevels) {
		// The platform helper maps an RSSI in dBm to a bucket from 0 to numLevels - 1.
		return WifiManager.calculateSignalLevel(rssi, numLevels);
	}

	/**
	 * Connect to this network. Holds the lock that updateConnectionInfo takes, so a link report
	 * that comes during the connect sees the network being joined.
	 *
	 * @param network
	 * @param credentials
	 * @return true for success
	 */
	public synchronized boolean connect(WifiNetwork network, Credentials credentials) {
		JsonLogger.logDiagInfoEx(TAG, "Association to " + network.toString() + " started");

		// Clears a timer left from an earlier attempt first, so a stale timeout cannot report
		// failure for the new network.
		cancelTimeout();
		postLinkEvent(new LinkInitiatedEvent(network));

		// initialize member variables
		currentNetwork = network.clone();
		lastConnectTime = System.currentTimeMillis();
		resetLinkState();

		// findConfig returns the last saved configuration whose quoted SSID and derived security
		// label both match.
		WifiConfiguration config = findConfig(network.getSSID(), network.getSecurity());
		if (config != null) {
			JsonLogger.v(TAG, " WiFiManager::connectToNetwork. Found configured network " + describeConfig(config));
		}

		// Drop the existing configuration of a broadcast directory network so that a new one is added.
		if (network.authConfig != null && network.authConfig.getSource() == AuthConfig.Source.DIRECTORY
				&& network.authConfig.getBroadcast()) {
			// The old configuration is dropped only if it was removed or the SDK is below M; on M
			// and later a failed removal keeps the existing one in use.
			if (delete(network, false) || DeviceUtils.getAndroidSdkVersion() < Build.VERSION_CODES.M) {
				config = null;
			}
		}

		if (config == null) {
			// No saved configuration exists.  See if we have a PSK for this network.
			if (!isPskAvailable(network)) {
				// We don't have all of the information to create a configuration yet.  Request the key.
				postLinkEvent(new WifiKeyRequiredEvent(network));
				// True here means the request waits for a key, not that a connection started; no
				// timeout is armed on this path.
				return true;
			}
			// Flags 0: addConfiguration neither enables nor saves; both happen below.
			config = addConfiguration(network, 0, credentials);

			if (config == null) {
				JsonLogger.e(TAG, "WiFiManager::connectToNetwork. Config is still null, even after attempting to add configuration.");
				notifyAssociationFailed(currentNetwork.clone());
				return false;
			}
		} else {
			// A reused configuration passes its id into network so enableNetwork targets it.
			network.networkId = config.networkId;
		}

		// On M and later enableNetwork always returns true, so this else branch is only reached on
		// older releases.
		if (enableNetwork(network, false)) {
			activeWifiConfig = config;
			// Armed here; a connected or disconnected link state cancels it, otherwise
			// TimeoutHandler reports a failure after 30 or 60 seconds.
			startAssociationTimeout(network);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				// Give this network a priority above the other configurations with the same SSID
				setHighestPriority(network);
			}

			JsonLogger.i(TAG, "Configuration got : " + describeConfig(config));

			saveConfigIfNeeded();

			// The second enable passes disableOthers true; a failure is only logged and connect
			// still returns true.
			if (!enableNetwork(network, true)) {
				JsonLogger.e(TAG, "Could not enable network ID " + network.networkId);
			}

			JsonLogger.i(TAG, " Enabled network " + network.networkId);

			// Marks the attempt as live, so a following LINK_DISCONNECTED posts
			// LinkDisconnectedEvent.
			connectInProgress = true;

			return true;
		} else {
			JsonLogger.e(TAG, "WiFiManager::connectToNetwork. Could not enable network ID " + network.networkId);
			notifyAssociationFailed(currentNetwork.clone());
			return false;
		}
	}

	/**
	 * The removal policy is skipped when no checker is set or the call comes from a disconnect;
	 * when the checker refuses, nothing is removed and false is returned. A NullPointerException
	 * from the platform is logged and counts as not removed.
	 */
	public boolean delete(WifiConfiguration config, boolean isCalledFromDisconnect) {
		boolean removed = false;
		if (removeChecker == null || isCalledFromDisconnect || removeChecker.canRemoveNetworkConfig(
				WifiNetwork.stripSsidQuotes(config.SSID),
				config.BSSID)) {
			try {
				removed = wifiManager.removeNetwork(config.networkId);
			} catch (NullPointerException e) {
				JsonLogger.e(TAG, "Exception : " + e.getMessage());
			}
		}
		return removed;
	}

	/**
	 * Removes every saved configuration with this SSID, whatever its security, and then saves.
	 * removed starts true and holds the result of the last matching removal, so with no match the
	 * result depends only on saveConfiguration.
	 */
	public boolean delete(WifiNetwork network, boolean isCalledFromDisconnect) {

		boolean removed = true;
		List<WifiConfiguration> configuredAccessPt = getConfiguredAccessPt();

		for (WifiConfiguration accessPt : configuredAccessPt) {
			if (matchesSsid(accessPt, network.getSSID())) {
				JsonLogger.i(TAG, "Found configured accessPt - " + accessPt.SSID);
				removed = delete(accessPt, isCalledFromDisconnect);
				if (removed) {
					JsonLogger.i(TAG, String.format("Removed network ID %d %s", accessPt.networkId,
							accessPt.SSID));
				} else {
					JsonLogger.e(TAG, String.format("FAILED TO REMOVE NETWORK ID %d %s", accessPt.networkId,
							accessPt.SSID));
				}
			}
		}

		boolean saved = wifiManager.saveConfiguration();
		JsonLogger.i(TAG, "Removed Config = " + removed + " " + ",Saved Config = " + saved);
		return saved && removed;
	}

	public boolean disableNetwork(WifiNetwork network) {
		// Returns false when no saved configuration matches both SSID and security; otherwise the
		// platform's result.
		WifiConfiguration usedConfig = findConfig(network.getSSID(), network.getSecurity());
		if (usedConfig != null) {
			return wifiManager.disableNetwork(usedConfig.networkId);
		}
		return false;
	}

	/**
	 * Disconnect wifi network
	 */
	public boolean disconnect() {

		boolean disconnectSeccuess;
		// Uses the same lock as connect and updateConnectionInfo, so the disconnect is not issued
		// partway through either.
		synchronized (this) {
			disconnectSeccuess = wifiManager.disconnect();
		}
		return disconnectSeccuess;
	}

	@Override protected void finalize() throws Throwable {
		super.finalize();
		JsonLogger.i(TAG, String.format("finalize %d", hashCode()));
	}

	/**
	 * Gets the configured networks, or an empty list if none can be read
	 *
	 * @return
	 */
	public List<WifiConfiguration> getConfiguredAccessPt() {
		List<WifiConfiguration> configuredNetworks = null;
		try {
			// Any exception, SecurityException included, is logged and yields an empty list, so
			// callers can iterate without a null check.
			configuredNetworks = wifiManager.getConfiguredNetworks();
		} catch (Exception ex) {
			JsonLogger.e(TAG, "Exception:", ex.getMessage());
		}
		if (configuredNetworks == null) {
			return new ArrayList<WifiConfiguration>();
		} else {
			return configuredNetworks;
		}
	}

	/**
	 * Returns the active connection information.
	 *
	 * @return information about the active Wi-Fi connection
	 */
	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * Returns the DHCP-assigned addresses from the last successful DHCP request, if any.
	 *
	 * @return
	 */
	public DhcpInfo getDhcpInfo() {
		return wifiManager.getDhcpInfo();
	}

	/**
	 * Returns the FQDN of the first saved Passpoint profile whose home provider friendly name
	 * equals holName exactly. Null for an empty name, when profiles cannot be read (only O through
	 * P read them), or when nothing matches.
	 */
	public String getFQDN(String holName) {
		String fqdn = null;

		if (StringUtils.isNullOrEmpty(holName)) {
			JsonLogger.e(TAG, "friendly name is empty");
			return null;
		}
		List<PasspointConfiguration> listOfPasspointConfig = getPasspointConfigs();

		if (listOfPasspointConfig == null) {
			JsonLogger.i(TAG, "no saved configuration exists");
			return fqdn;
		}

		for (int i = 0; i < listOfPasspointConfig.size(); i++) {
			boolean equals = false;

			HomeSp homeSp = listOfPasspointConfig.get(i).getHomeSp();
			if (homeSp != null) {
				String friendlyName = homeSp.getFriendlyName();
				if (friendlyName != null) {
					equals = friendlyName.equals(holName);
				}
			}

			if (equals) {
				JsonLogger.i(TAG, "found passpoint configuration created by app");
				fqdn = homeSp.getFqdn();
				break;
			}

		}
		return fqdn;
	}

	/**
	 * Get the saved Wifi Configuration for a given network Id
	 *
	 * @param networkId
	 * @return
	 */
	public WifiConfiguration getWifiConfig(int networkId) {

		List<WifiConfiguration> configuredNetworks = null;
		// Unlike getConfiguredAccessPt, only SecurityException is caught here; null means no
		// readable configuration has this id.
		try {
			configuredNetworks = wifiManager.getConfiguredNetworks();
		} catch (SecurityException ex) {
			JsonLogger.e(TAG, "getWifiConfig: ", ex.getMessage());
		}

		WifiConfiguration ret = null;

		if (configuredNetworks != null) {
			for (WifiConfiguration w : configuredNetworks) {
				if (w.networkId == networkId) {
					ret = w;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Object creation Object registration
	 */
	public void initialize() {
		JsonLogger.i(TAG, "initialize");
		// Must run before fullWifiLock or scanOnlyWifiLock is used, since both stay null until
		// then.
		fullWifiLock = new WifiLockManager(WifiManager.WIFI_MODE_FULL);
		scanOnlyWifiLock = new WifiLockManager(WifiManager.WIFI_MODE_SCAN_ONLY);

		// Register event bus.
		eventBus.subscribe(OMWiFiStateChangeEvent.class,wifiStateListener);
		// From here on Wi-Fi state, network and supplicant events reach onWifiStateChanged,
		// onNetworkStateChanged and onSupplicantStateChanged through the inner listeners.
		eventBus.subscribe(OMWiFiNetworkChangedEvent.class,networkChangeListener);
		eventBus.subscribe(OMWiFiSupplicantStateEvent.class,supplicantStateListener);
	}

	/**
	 * Whether there is an active or pending connection
	 *
	 * @return true if with an active or pending connection
	 */
	public boolean isAssociated() {
		// True once a LINK_CONNECTED was seen and not yet followed by a disconnect, or when
		// ConnectionManager reports a connection; connectInProgress alone does not count.
		return linkConnected || ConnectionManager.getsInstance(context).isConnected();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) public boolean isConnectedOrConnecting() {
		// False whenever Wi-Fi is off. On M and later the first TYPE_WIFI entry among all networks
		// is used; earlier releases ask for the Wi-Fi type directly. With a connect at time t, a
		// check at t + 4000 ms returns true even when no Wi-Fi NetworkInfo exists.
		if (!wifiManager.isWifiEnabled()) {
			return false;
		}

		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = null;
		if (connManager != null) {
			if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.M) {
				for (Network network : connManager.getAllNetworks()) {
					info = connManager.getNetworkInfo(network);
					if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
						break;
					}
					// Reset so that when no Wi-Fi network is found, info ends null rather than
					// holding the last non-Wi-Fi entry.
					info = null;
				}
			} else {
				info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			}
		}

		boolean networkConnected;
		if (info != null) {
			networkConnected = info.isConnectedOrConnecting();
		} else {
			networkConnected = false;
		}

		return networkConnected || System.currentTimeMillis() - lastConnectTime < 10000;
	}

	/**
	 * Routes disconnect reporting: for these networks onNetworkStateChanged skips
	 * LinkDisconnectedEvent, and handleAuthFailure posts it from the supplicant DISCONNECTED state
	 * instead.
	 */
	public boolean isLollipopAnd8021x(WifiNetwork net) {
		boolean is8021x = (net.authConfig != null &&
				net.authConfig.is8021X());
		boolean isLollipop = (DeviceUtils.getAndroidSdkVersion() >=
				Build.VERSION_CODES.LOLLIPOP);
		return is8021x && isLollipop;
	}

	// check whether passpoint configuration already exists or not.
	public boolean isPasspointConfigurationExists(PasspointConfiguration ppConfig) {
		// A saved profile matches only when credentials and home provider both match. Credentials
		// match when the new realm equals the saved one and, if the new credential has a user
		// credential, the saved one equals it. So a new credential without a realm never matches,
		// nor does one where either side has no credential.
		boolean isAlreadySaved = false;

		if (ppConfig == null) {
			JsonLogger.e("passpoint config doesn't exist");
			return isAlreadySaved;
		}

		// Outside O through P getPasspointConfigs gives null, and false is returned without
		// comparing.
		List<PasspointConfiguration> listOfPasspointConfig = getPasspointConfigs();

		if (listOfPasspointConfig == null) {
			JsonLogger.i(TAG, "no saved configuration exists");
			return isAlreadySaved;
		}

		for (int i = 0; i < listOfPasspointConfig.size(); i++) {
			boolean isEquals = false;
			PasspointConfiguration existingCfg = listOfPasspointConfig.get(i);
			Credential existingCred = existingCfg.getCredential();
			Credential newCred = ppConfig.getCredential();
			boolean sameCred = false;
			if (existingCred != null && newCred != null) {
				if (newCred.getRealm() != null) {
					sameCred = (existingCred.getRealm() != null && existingCred.getRealm().equals(newCred.getRealm()));
				}

				if (newCred.getUserCredential() != null) {
					Credential.UserCredential existingUserCred = existingCred.getUserCredential();
					if (sameCred && existingUserCred != null) {
						sameCred = (existingUserCred.equals(newCred.getUserCredential()));
					} else {
						sameCred = false;
					}
				}
			}

			isEquals = sameCred && homeSpEquals(existingCfg.getHomeSp(), ppConfig.getHomeSp());
			if (isEquals) {
				JsonLogger.i(TAG, "found matching configuration");
				isAlreadySaved = true;
				break;
			}
		}
		return isAlreadySaved;
	}

	/**
	 * Only a network that needs a pre-shared key it does not have gives false; a matching saved
	 * configuration, a network needing no key, or a null network give true.
	 */
	public boolean isPskAvailable(WifiNetwork network) {
		if (network != null) {
			WifiConfiguration config = findConfig(network.getSSID(), network.getSecurity());
			if (config != null) {
				JsonLogger.i(TAG, "Found configured network ", describeConfig(config));
				return true;
			}
			// No existing configuration for this network.  Check to see if we have the
			// security key for this network.
			if (network.requiresPsk() && !network.pskDefined()) {
				JsonLogger.i(TAG, network.ssid, "requires preshared key");
				return false;
			}
			return true;
		}
		return true;
	}

	/**
	 * Handles OMWifiSupplicantState event from Announcement handler.
	 *
	 * @param event OMWifiSupplicantStateEvent event fired by Announcement handler
	 */
	public void onSupplicantStateChanged(OMWiFiSupplicantStateEvent event) {
		int suppError = event.getErrorCode();
		SupplicantStateType suppState = event.getSupplicantState();

		JsonLogger.i(TAG, "onSupplicantStateChanged:", "SupplicantState:", suppState.toString(),
				"EXTRA_SUPPLICANT_ERROR=", suppError);

		// Active states first refresh currentNetwork from WifiManager, which may post a disconnect
		// for a previous SSID and a connecting event for a new one before the events below.
		if (!isSupplicantInactive(suppState)) {
			updateConnectionInfo("", (NetworkInfo) null);
		}
		WifiLinkEvent wsEvent = null;
		switch (suppState) {
			case AUTHENTICATING:
				wsEvent = new LinkAuthenticatingEvent(currentNetwork.clone());
				postLinkEvent(wsEvent);
				connectInProgress = true;
				break;

			case ASSOCIATING:
				// Reported only once an SSID is known, so the empty placeholder network is never
				// announced as connecting.
				if (!StringUtils.isNullOrEmpty(currentNetwork.ssid)) {
					wsEvent = new LinkConnectingEvent(currentNetwork.clone());
					postLinkEvent(wsEvent);
					connectInProgress = true;
				}
				break;

			case DISCONNECTED:
				// handleAuthFailure reads supplicantState, which still holds the state before this
				// DISCONNECTED because the assignment comes after the switch.
				handleAuthFailure(suppError);
				break;
		}
		supplicantState = suppState;
	}

	/**
	 * Remove Wifi Network configuration of current network
	 *
	 * @return true if successfully removed network config
	 */
	public boolean removeActiveNetworkConfig() {
		boolean removed = false;
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info != null) {
			try {
				// getWifiConfig may return null for the current id; deleteConfig then returns
				// false without touching anything.
				WifiConfiguration config = getWifiConfig(info.getNetworkId());
				removed = deleteConfig(config);
			} catch (Exception e) {
				JsonLogger.e(TAG, e.getMessage());

				if (!(info instanceof WifiInfo) && info != null) {
					JsonLogger.e(TAG, info.toString());
				} else if (info == null) {
					JsonLogger.e(TAG, "info Object is null");
				}
			}
		} else {
			JsonLogger.i(TAG, "disconnect: getConnectionInfo() returned null");
		}
		return removed;
	}

	/**
	 * Remove Network config Remove saved configuration for networkId (if any)
	 *
	 * @param network
	 * @return true for success
	 */
	public boolean removeNetworkConfig(WifiNetwork network) {
		boolean removed = false;
		// Deletes only the last configuration matching both SSID and security, unlike
		// delete(WifiNetwork), which removes every one with the SSID.
		WifiConfiguration usedConfig = findConfig(network.getSSID(), network.getSecurity());
		if (usedConfig != null) {
			removed = deleteConfig(usedConfig);
		} else {
			JsonLogger.i(TAG, "no saved configuration found for ssid", network.ssid);
		}
		return removed;
	}

	@TargetApi(Build.VERSION_CODES.O) public void removePasspointConfiguration(String holName) {
		// Acts only on O through P; on other releases, or when no profile's friendly name matches,
		// nothing is removed. Platform rejections are logged, not thrown.
		int androidSdkVersion = DeviceUtils.getAndroidSdkVersion();
		if (androidSdkVersion >= Build.VERSION_CODES.O &&
				androidSdkVersion < Build.VERSION_CODES.Q) {
			try {
				String fqdn = getFQDN(holName);
				if (fqdn != null) {
					wifiManager.removePasspointConfiguration(fqdn);
				}
			} catch (UnsupportedOperationException ex) {
				JsonLogger.e(TAG, "removePasspointConfiguration:", ex.getMessage());
			} catch (IllegalArgumentException ex) {
				JsonLogger.e(TAG, "removePasspointConfiguration: ", ex.getMessage());
			}
		}
	}

	/**
	 * Add or update the given network's configuration and save it to the config file
	 *
	 * @param network
	 * @param credentials
	 * @return true IFF the configuration was successfully saved
	 */
	public boolean saveConfiguration(WifiNetwork network, Credentials credentials) {

		// Remove any existing configuration for this network before adding a new one.
		WifiConfiguration config = findConfig(network.getSSID(), network.getSecurity());
		if (config != null) {
			JsonLogger.v(TAG, "saveConfiguration. Found configured network " + describeConfig(config));
			// Removal goes by SSID and through the removal policy, so the configuration added
			// below replaces every one with this SSID that the policy lets go.
			delete(network, false);
		}

		if (!isPskAvailable(network)) {
			// We don't have all of the information to create a configuration yet.  Request the key.
			postLinkEvent(new WifiKeyRequiredEvent(network));
			// As in connect, true after posting WifiKeyRequiredEvent means waiting for a key, not
			// that a configuration was saved.
			return true;
		}

		config = addConfiguration(network, 0, credentials);

		if (config == null) {
			JsonLogger.e(TAG, "saveConfiguration. Config is still null, even after attempting to add configuration.");
			return false;
		}

		// Enables without disabling other networks and, unlike connect, arms no timeout.
		if (!enableNetwork(network, false)) {
			JsonLogger.e(TAG, "saveConfiguration. Could not enable network ID ", network.networkId);
			return false;
		}
		saveConfigIfNeeded();
		return true;
	}

	@TargetApi(Build.VERSION_CODES.O) public boolean savePasspointConfiguration(PasspointConfigBuilder ppBuilder,
	                                          Credentials creds, String entNameValue) {
		// Adds the built profile only if no equal one is saved; an already saved profile still
		// gives true. False below O, when the builder fails, or when the platform rejects the
		// profile.
		boolean retVal = false;
		if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.O) {
			PasspointConfiguration ppConfig = new PasspointConfiguration();
			if (ppBuilder.createPasspointConfiguration(ppConfig, creds, entNameValue)) {
				try {
					if (!isPasspointConfigurationExists(ppConfig)) {
						wifiManager.addOrUpdatePasspointConfiguration(ppConfig);
					} else {
						JsonLogger.i(TAG, "passpoint config already saved");
					}
					retVal = true;
				} catch (IllegalArgumentException ex) {
					JsonLogger.e(TAG, "addOrUpdatePasspointConfiguration :", ex.getMessage());
					retVal = false;
				} catch (UnsupportedOperationException ex) {
					JsonLogger.e(TAG, "UnsupportedOperationException :", ex.getMessage());
					retVal = false;
				}
			} else {
				JsonLogger.e(TAG, "failed to create passpoint configuration");
				retVal = false;
			}
		} else {
			JsonLogger.e(TAG, "passpoint not supported on this version");
		}
		return retVal;
	}

	@Override public String toString() {
		String sWifiInfo;
		// Dumps the cached state fields plus the platform's current connection info; a null info
		// is logged and leaves an empty line.
		WifiInfo info = wifiManager.getConnectionInfo();
		if (info == null) {
			JsonLogger.e(TAG, "getConnectionInfo() is null!");
			sWifiInfo = "";
		} else {
			sWifiInfo = info.toString();
		}

		String tmp = "### WiFiManager\n";
		tmp += "wifiState=" + getHumanReadableWifiState(wifiState) + "\n";
		tmp += "detailedState=" + linkState.toString() + "\n";
		tmp += "supState=" + supplicantState.toString() + "\n";
		tmp += sWifiInfo + "\n";
		return tmp;
	}


	/**
	 * This function updates/saves the key of the passed accessPt in the Android supplicant config file.
	 *
	 * @param network
	 * @return true if the save was successful.
	 */
	public boolean updatekey(WifiNetwork network) {
		WifiConfiguration config = findConfig(network.getSSID(), network.getSecurity());
		if (config == null) {
			// Network has no current configuration.  Add a new one and enable it.
			config = addConfiguration(network, 1, null);
			if (config == null) {
				JsonLogger.e(TAG, "Could not save configuration, call to addConfiguration failed.");
				return false;
			}
		} else {
			// Update existing config
			network.updateWifiKey(context, config);
			// Now update the network in the supplicant config
			if (wifiManager.updateNetwork(config) == -1) {
				JsonLogger.e(TAG, "Could not update configuration, call to WifiManager failed.");
				return false;
			}
		}
		if (!saveConfigIfNeeded()) {
			JsonLogger.e(TAG, "Could not save configuration, call to WifiManager failed.");
			return false;
		}

		// Set to -2 first, so the network keeps that id when its configuration cannot be found
		// again after saving; otherwise it takes the saved id.
		network.setNetworkId(-2);
		WifiConfiguration updatedConfig = findConfig(network.getSSID(), network.getSecurity());
		if (updatedConfig != null) {
			network.setNetworkId(updatedConfig.networkId);
		}

		return true;
	}

	/**
	 * WifiStateListener
	 */
	private class WifiStateListener extends EventSubscriber<OMWiFiStateChangeEvent> {

		@Override public void onEvent(OMWiFiStateChangeEvent event) {
			if (event != null) {
				int previousState = event.getPreviousWiFiState();
				int newState = event.getCurrentWiFiState();
				// New state goes first and previous second, matching onWifiStateChanged's
				// parameter order.
				onWifiStateChanged(newState, previousState);
			}

		}
	}

	/**
	 * NetworkChangeListener
	 */
	private class NetworkChangeListener extends EventSubscriber<OMWiFiNetworkChangedEvent> {

		@Override public void onEvent(OMWiFiNetworkChangedEvent event) {
			if (event != null) {
				// This local linkState is the event's detailed state and shadows the manager's
				// field of the same name.
				LinkStateType linkState = event.getDetailedState();
				String bssid = event.getBssid();
				NetworkInfo networkInfo = event.getNetworkInfo();

				onNetworkStateChanged(linkState, bssid, networkInfo);
			}
		}
	}

	/**
	 * SupplicantStateListener
	 */
	private class SupplicantStateListener extends EventSubscriber<OMWiFiSupplicantStateEvent> {

		@Override public void onEvent(OMWiFiSupplicantStateEvent event) {
			if (event != null) {
				onSupplicantStateChanged(event);
			}
		}
	}

	/**
	 * WifiLinkListener event
	 */
	interface WifiLinkListener {

		/**
		 * Wifi link event handler
		 */
		void onWifiLinkNotification(WifiLinkEvent event);
	}

	/**
	 * Wraps one WifiManager lock of the given mode. Each method acts only when the held state must
	 * change and reports the state afterwards, so this wrapper never acquires the underlying lock
	 * twice.
	 */
	public class WifiLockManager {

		private WifiManager.WifiLock wifiLock;
		private final String lockTag = "OM.WifiLockManager";

		/**
		 * WifiLockManager CONSTRUCTOR
		 *
		 * @param lockType
		 */
		public WifiLockManager(int lockType) {
			// Uses the enclosing manager's wifiManager, so a wrapper can only be built through an
			// instance; initialize builds both.
			wifiLock = wifiManager.createWifiLock(lockType, lockTag);
		}

		/**
		 * Acquires the Wifi lock if not held already
		 *
		 * @return true if lock is acquired
		 */
		public boolean acquire() {
			boolean isAcquired = false;
			if (wifiLock != null) {
				JsonLogger.i(lockTag, "Lock :" + wifiLock.toString());
				if (!wifiLock.isHeld()) {
					JsonLogger.i(lockTag, "Acquiring lock");
					wifiLock.acquire();
				}
				// isHeld is read again rather than assuming acquire worked.
				isAcquired = wifiLock.isHeld();
			}
			JsonLogger.i(lockTag, "Lock Acquired? " + isAcquired);
			return isAcquired;
		}

		/**
		 * Releases the Wifi lock if held
		 *
		 * @return true if lock is released
		 */
		public boolean release() {
			boolean isReleased = false;
			if (wifiLock != null) {
				JsonLogger.i(lockTag, "Lock :" + wifiLock.toString());
				if (wifiLock.isHeld()) {
					JsonLogger.i(lockTag, "Releasing lock");
					wifiLock.release();
				}
				isReleased = !wifiLock.isHeld();
			}
			JsonLogger.i(lockTag, "Lock Released? " + isReleased);
			return isReleased;
		}
	}

	/**
	 * Wifi State Change Handler. When WiFi is disabled a disconnect event is posted; when it is enabled
	 * again a scan is requested on Android P and later.
	 *
	 * @param newWifiState
	 * @param prevWifiState
	 */
	private void onWifiStateChanged(int newWifiState, int prevWifiState) {
		JsonLogger.i(TAG, "Received Wi-Fi status changed from " + getHumanReadableWifiState(prevWifiState) + " to " +
				getHumanReadableWifiState(newWifiState));

		switch (newWifiState) {
			case WifiManager.WIFI_STATE_ENABLED: {
				// Skipped below P and on the first report after startup, while wifiState is still
				// UNKNOWN.
				if (wifiState != WifiManager.WIFI_STATE_UNKNOWN
						&& DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.P) {
					boolean scanRequested = wifiManager.startScan();
					JsonLogger.i(TAG, "startScan returned", scanRequested);
				}
			}
			break;
			case WifiManager.WIFI_STATE_DISABLED: {
				JsonLogger.i(TAG, "WIFI disabled - sending LinkDisconnected");

				// Same first-report rule: no disconnect is posted before a previous state is
				// known.
				if (wifiState != WifiManager.WIFI_STATE_UNKNOWN) {
					LinkDisconnectedEvent disEvent = new LinkDisconnectedEvent(currentNetwork.clone());
					connectInProgress = false;
					postLinkEvent(disEvent);
				}

				JsonLogger.i(TAG, "WIFI disabled");

				NotificationManager manager = (NotificationManager) context.getSystemService(
						Context.NOTIFICATION_SERVICE);
				// Cancels any notification this app shows with id 0.
				manager.cancel(0);

			}
			break;
		}
		// Stored after the switch, so the checks above compare against the previous state.
		wifiState = newWifiState;
	}

	public static String getHumanReadableWifiState(int wifiState) {
		switch (wifiState) {
			case WifiManager.WIFI_STATE_ENABLING:
				return "WIFI_STATE_ENABLING";
			case WifiManager.WIFI_STATE_ENABLED:
				return "WIFI_STATE_ENABLED";
			case WifiManager.WIFI_STATE_DISABLED:
				return "WIFI_STATE_DISABLED";
			case WifiManager.WIFI_STATE_DISABLING:
				return "WIFI_STATE_DISABLING";
			case WifiManager.WIFI_STATE_UNKNOWN:
				return "WIFI_STATE_UNKNOWN";
			// Unlisted codes map to a catch-all label instead of throwing.
			default:
				return "Some other state!";
		}
	}

	/**
	 * Enables the selected network in its own thread, watched after 3 seconds
	 *
	 * @param networkId NetworkId
	 */
	private void enableNetworkInThread(int networkId, boolean disableOthers) {
		try {
			// EnableNetworkTask gets this manager, the id and the flag, and runs on a new thread;
			// errors while creating or starting it are only logged, after enableNetwork has
			// already reported success.
			EnableNetworkTask enableNetworkTask = new EnableNetworkTask(this, networkId, disableOthers);
			Thread enableThread = new Thread(enableNetworkTask);
			enableThread.start();

			ThreadWatchdog watchdog = new ThreadWatchdog(this, enableThread);
			// A new Handler on the calling thread's Looper runs ThreadWatchdog for the started
			// thread, so the caller needs a Looper.
			Handler timeoutHandler = new Handler();
			timeoutHandler.postDelayed(watchdog, 3000); // check in 3 sec
		} catch (Exception e) {
			JsonLogger.e(TAG, e.getMessage());
		}
	}

	/**
	 * Posts an association failure event for the given network.
	 *
	 * @param omAccessPt network that caused the link failure.
	 */
	private void notifyAssociationFailed(WifiNetwork omAccessPt) {
		WifiLinkEvent event = new LinkAssociationFailedEvent(omAccessPt);
		postLinkEvent(event);
	}

	private void onNetworkStateChanged(LinkStateType detailedState, String bssid, NetworkInfo networkInfo) {
		JsonLogger.i(TAG, "onNetworkStateChanged", " BSSID: ", bssid, " detailed state: ",
				detailedState);

		// Connection info is refreshed only for non-disconnect states, so a disconnect is reported
		// against the network that was being tracked.
		if (!isDisconnectState(detailedState)) {
			updateConnectionInfo(bssid, networkInfo);
		}

		WifiLinkEvent event;
		switch (detailedState) {
			case LINK_AUTHENTICATING:
				event = new LinkAuthenticatingEvent(currentNetwork.clone());
				postLinkEvent(event);
				break;

			case LINK_DISCONNECTING:
				event = new LinkDisconnectingEvent(currentNetwork.clone());
				postLinkEvent(event);
				break;

			case LINK_FAILED:
			case LINK_DISCONNECTED: {
				// The attempt has ended, so any pending timeout is dropped.
				cancelTimeout();

				// A disconnect while obtaining an IP counts as an IP failure, unless the timer
				// already fired and posted its own failure.
				if (linkState == LinkStateType.LINK_OBTAINING_IPADDR
						&& !associationTimedOut) {
					JsonLogger.e(TAG, "failed to obtain ip!");
					event = new LinkIPFailedEvent(currentNetwork.clone());
					postLinkEvent(event);
				}

				// Only an attempt this manager was tracking produces a disconnect; for
				// Lollipop-and-later 802.1X networks handleAuthFailure posts it from the
				// supplicant side instead.
				if ((connectInProgress || linkConnected) &&
						!isLollipopAnd8021x(currentNetwork)) {
					JsonLogger.i(TAG, "disconnected from", currentNetwork.ssid,
							currentNetwork.bssid);
					event = new LinkDisconnectedEvent(currentNetwork.clone());
					postLinkEvent(event);

					currentNetwork.clear();
					connectInProgress = false;
				}

				// The assignment after the switch then replaces this IDLE value with the
				// disconnect state received.
				linkState = LinkStateType.LINK_IDLE;
				linkConnected = false;
			}
			break;

			case LINK_CONNECTED: {
				connectInProgress = false;

				// Repeated CONNECTED reports post one event; the break still reaches the linkState
				// assignment below.
				if (linkState == LinkStateType.LINK_CONNECTED) {
					JsonLogger.i(TAG, "ignoring duplicate CONNECTED state");
					break;
				}

				linkConnected = true;
				cancelTimeout();

				event = new LinkConnectedEvent(currentNetwork.clone());
				postLinkEvent(event);
			}
			break;

			case LINK_CONNECTING:
				// Connecting is posted only for a known SSID, as in the supplicant ASSOCIATING
				// case.
				if (!isSsidEmpty(currentNetwork.getSSID())) {
					event = new LinkConnectingEvent(currentNetwork.clone());
					postLinkEvent(event);
					connectInProgress = true;
				}
				break;
			case LINK_OBTAINING_IPADDR:
				JsonLogger.i(TAG, "obtaining ip address");
				if (!isSsidEmpty(currentNetwork.getSSID())) {
					event = new ObtainIPAddrEvent(currentNetwork.clone());
					postLinkEvent(event);
				}
				break;
			case LINK_SCANNING:
			case UNKNOWN:
			case VERIFYING_POOR_LINK:
				if (linkState == LinkStateType.LINK_OBTAINING_IPADDR) {
					// Returning skips the final assignment, so linkState stays OBTAINING_IPADDR
					// and a later disconnect or timeout is still treated as an IP failure.
					return; // ignore these events if we're in the process of obtaining IP addr
				}
				break;
			default:
				// don't care about these
				break;
		}
		// Stored last, so every case above compares against the previous state.
		linkState = detailedState;
	}

	/**
	 * Forward a link event to the listener.
	 */
	private void postLinkEvent(WifiLinkEvent linkEvent) {
		// Events are delivered synchronously on the caller's thread; with no listener set they are
		// dropped.
		if (linkEvent == null) {
			JsonLogger.e(TAG, "error... received null WifiStateEvent");
			return;
		}

		if (linkListener != null) {
			linkListener.onWifiLinkNotification(linkEvent);
		}
	}

	/**
	 * Update the current network from the active connection info
	 *
	 * @param bssid
	 */
	private synchronized void updateConnectionInfo(String bssid, NetworkInfo networkInfo) {
		// Holds the same lock as connect, so currentNetwork is not replaced partway through a
		// connect.
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo == null) {
			JsonLogger.e(TAG, "getConnectionInfo() is null!");
			return; // no point in continuing
		}
		String sWifiInfo = wifiInfo.toString();
		if (wifiInfo.getMacAddress() != null) {
			sWifiInfo = SdkUtil.obfuscateParam(sWifiInfo, wifiInfo.getMacAddress().toString(),
					1, true);
		}
		JsonLogger.i(TAG, "Current Connection Info: ", sWifiInfo);
		// Nothing is updated when the platform reports no configured network.
		if (wifiInfo.getNetworkId() == WifiConfiguration.INVALID_NETWORK_ID) {
			return;
		}
		String SSID = StringUtils.null2Empty(wifiInfo.getSSID());
		String BSSID = StringUtils.null2Empty(wifiInfo.getBSSID());
		// When the platform hides the SSID but the supplicant is COMPLETED, SSID and BSSID come
		// from the NetworkInfo extra info and the event BSSID. networkInfo is null on
		// supplicant-triggered calls, so this fallback only applies to network state events.
		if ((SSID.equals("<unknown ssid>") || SSID.isEmpty())) {
			JsonLogger.i(TAG, "SSID is <unknown ssid> or empty.");
			if (wifiInfo.getSupplicantState() == SupplicantState.COMPLETED) {
				if (networkInfo != null) {
					JsonLogger.i(TAG, "current ssid:", networkInfo.getExtraInfo());
					SSID = StringUtils.null2Empty(networkInfo.getExtraInfo());
					BSSID = StringUtils.null2Empty(bssid);
				}
			}
		}
		int signal = wifiInfo.getRssi();

		// Strip quotes around the SSID.
		if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// From API 17 the platform returns SSIDs in quotes; stripping them makes the value
			// comparable with currentNetwork.ssid.
			SSID = WifiNetwork.stripSsidQuotes(SSID);
		}
		if (SSID == null || SSID.length() <= 0 || SSID.equals("<unknown ssid>")) {
			return;
		}

		// A changed SSID ends the old network: a non-empty previous SSID gets a disconnect, then a
		// fresh network is built, the link state reset, a timeout armed and connecting posted.
		// Example: tracking Cafe and now seeing Home posts disconnected for Cafe, then connecting
		// for Home.
		if (!SSID.equals(currentNetwork.ssid)) {
			// New SSID.  Post a disconnected event for the previous one
			JsonLogger
					.i(TAG, "connecting ssid changed,", "Previous:", currentNetwork.ssid, "Current:", SSID);
			if (!isSsidEmpty(currentNetwork.ssid)) {
				postLinkEvent(new LinkDisconnectedEvent(currentNetwork.clone()));
				connectInProgress = false;
				currentNetwork.clear();
			}

			currentNetwork = new WifiNetwork(SSID, "", getSecurityTags(), 0, 0d, getConnectedSecurity());
			currentNetwork.setBssid(BSSID);
			currentNetwork.setSignal(signal);
			// Passpoint names come from WifiInfo on Q and later, and from the saved configuration
			// on M through P.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				currentNetwork.setPasspointOperatorFriendlyName(wifiInfo.getPasspointProviderFriendlyName());
				currentNetwork.setPasspointFQDN(wifiInfo.getPasspointFqdn());
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				WifiConfiguration configuration = getWifiConfig(wifiInfo.getNetworkId());
				if (configuration != null) {
					currentNetwork.setPasspointOperatorFriendlyName(configuration.providerFriendlyName);
					currentNetwork.setPasspointFQDN(configuration.FQDN);
					currentNetwork.setIsPasspointNetwork(configuration.isPasspoint());
				}
			}
			resetLinkState();
			startAssociationTimeout(currentNetwork);

			postLinkEvent(new LinkConnectingEvent(currentNetwork.clone()));
			connectInProgress = true;
		} else {
			// Same SSID: only a non-empty, non-zero BSSID updates the access point; on Lollipop
			// and later it is recorded with RSSI and frequency when the frequency is positive and
			// the RSSI above -127.
			if (BSSID != null && BSSID.length() > 0 && !BSSID.equals("00:00:00:00:00:00")) {
				currentNetwork.setBssid(BSSID);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (wifiInfo.getFrequency() > 0 && wifiInfo.getRssi() > -127) {
						currentNetwork.addHopOnAccessPoint(BSSID, wifiInfo.getRssi(),
								wifiInfo.getFrequency());
					}
				}
			}
			currentNetwork.setSignal(signal);
		}
	}

	private boolean matchesSsid(WifiConfiguration cfg, String ssid) {

		if (cfg == null || cfg.SSID == null) {
			JsonLogger.e(TAG, "config/ssid is null");
			return false;
		}
		// Saved SSIDs are compared in quotes: a cfg.SSID of "Home" with quotes matches ssid Home,
		// while an unquoted cfg.SSID never matches.
		return cfg.SSID.equals('"' + ssid + '"');
	}

	private boolean matchesSsidAndSecurity(WifiConfiguration cfg, String ssid, String security) {
		String configSecTag = getSecurityType(cfg);
		// security must be non-null; it is compared with the label getSecurityType derives from
		// the configuration.
		return matchesSsid(cfg, ssid) && security.equals(configSecTag);
	}

	@TargetApi(Build.VERSION_CODES.O) private boolean homeSpEquals(HomeSp o1, HomeSp o2) {
		// Null-tolerant equality: two nulls match, exactly one null does not.
		if (o1 == o2) {
			return true;
		}
		// at least one is not null
		if (o1 == null || o2 == null) {
			return false;
		}
		// both are non-null
		return o1.equals(o2);
	}

	/**
	 * Find a configuration matching the accessPt, if one exists.
	 *
	 * @param ssid
	 * @param securityTag
	 * @return null if a matching configuration is not found.
	 */
	WifiConfiguration findConfig(String ssid, String securityTag) {
		// Walks the list backwards, so when several configurations match, the last one in the
		// platform's order is returned.
		List<WifiConfiguration> configuredAccessPt = getConfiguredAccessPt();
		for (int i = configuredAccessPt.size() - 1; i >= 0; --i) {
			WifiConfiguration cfg = configuredAccessPt.get(i);
			if (matchesSsidAndSecurity(cfg, ssid, securityTag)) {
				return cfg;
			}
		}
		return null;
	}

	String getSecurityType(WifiConfiguration cfg) {
		// Key management is checked before protocols. Example: KeyMgmt.NONE with WEP40 and no CCMP
		// group cipher gives WEP, while NONE with CCMP gives Open; WPA_PSK with RSN gives WPA2,
		// since PSK has no branch of its own.
		if (cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
			if (!cfg.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.CCMP)
					&& (cfg.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40)
					|| cfg.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104))) {
				return "WEP";
			} else {
				return "Open";    // OPEN OR UNKNOWN
			}
		} else if (cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
			return "EAP";
		} else if (cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return "8021X";
		} else if (cfg.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
			return "WPA2";
		} else if (cfg.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
			return "WPA";
		}
		JsonLogger.w(TAG, "Unknown security type from WifiConfiguration, falling back on open.");
		return "Open";
	}

	/**
	 * Helper method. Look for a previous configuration with the same ssid and give the network
	 * we are connecting to a priority one higher than it.
	 *
	 * @param network
	 * @return false if the network could not be updated
	 */
	private boolean setHighestPriority(WifiNetwork network) {
		// Uses the priority of the first enabled, non-negative-priority configuration with this
		// SSID in list order, plus one, which may be the network's own entry; with none, priority
		// is 0. Example: a match at priority 5 gives 6. A bare configuration holding only id and
		// priority is sent to updateNetwork.
		List<WifiConfiguration> configuredAccessPt = null;
		try {
			configuredAccessPt = wifiManager.getConfiguredNetworks();
		} catch (SecurityException ex) {
			JsonLogger.e(TAG, "setHighestPriority: ", ex.getMessage());
		}

		int highestPrio = 0;
		WifiConfiguration cfgToConnectTo = null;
		if (configuredAccessPt != null) {
			for (WifiConfiguration cfg : configuredAccessPt) {
				if (cfg.status == WifiConfiguration.Status.DISABLED || cfg.priority < 0 ||
						!matchesSsid(cfg, network.getSSID())) {
					continue;
				}
				highestPrio = cfg.priority + 1;
				break;
			}

			cfgToConnectTo = new WifiConfiguration();
			cfgToConnectTo.networkId = network.networkId;
			cfgToConnectTo.priority = highestPrio;
			highestPrio = wifiManager.updateNetwork(cfgToConnectTo);
			activeWifiConfig.networkId = highestPrio;
			activeWifiConfig.priority = cfgToConnectTo.priority;
			// -1 from updateNetwork marks failure; the network keeps its own id and false is
			// returned.
			if (highestPrio == -1) {    // failed to update network
				JsonLogger.e(TAG, String
						.format("FAILED TO UPDATE NETWORK ID %d " + "TO WITH PRIORITY %d",
								cfgToConnectTo.networkId, cfgToConnectTo.priority));
				network.networkId = cfgToConnectTo.networkId;
				return false;
			}
		}
		return true;
	}

	// Saves the configuration explicitly on Android Q and later.
	private boolean saveConfigIfNeeded() {
		if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.Q) {
			return wifiManager.saveConfiguration();
		}
		// Below Q nothing is saved and true is returned, so callers treat it as success.
		return true;
	}

	private boolean deleteConfig(WifiConfiguration config) {
		boolean removed = false;
		boolean saved = false;
		// A null config gives false. Removal goes through the removal policy, and the list is
		// saved even when removal fails; true needs both.
		if (config != null) {
			JsonLogger.i(TAG, String
					.format("removeNetworkConfig WiFiNetwork %s (%d)", config.SSID, config.networkId));
			removed = delete(config, false);
			JsonLogger.i(TAG,
					String.format("removeNetworkConfig WiFiNetwork: removeNetwork returned %b %s (%d)",
							removed, config.SSID, config.networkId));
			saved = wifiManager.saveConfiguration();
			JsonLogger.i(TAG, String.format("disconnect WiFiNetwork: saveConfiguration returned %b", saved));
		}
		return (removed && saved);
	}

	/**
	 * determines connected network's security
	 *
	 * @return connected network's security
	 */
	private String getConnectedSecurity() {
		// Checks KeyMgmt.NONE and WPA_PSK before EAP and 802.1X. Example: NONE with the SHARED
		// auth algorithm gives WEP; WPA_PSK with neither RSN nor WPA stays Open. With no saved
		// configuration, Q and later report EAP when a Passpoint FQDN is present.
		WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
		String connSecurity = "Open";
		if (currentWifiInfo != null && currentWifiInfo.getNetworkId() != -1) {
			WifiConfiguration config = getWifiConfig(currentWifiInfo.getNetworkId());
			if (config != null) {
				if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
					if (config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED)) {
						connSecurity = "WEP";
					} else {
						connSecurity = "Open";
					}
				} else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
					if (config.allowedProtocols.get(WifiConfiguration.Protocol.RSN)) {
						connSecurity = "WPA2";
					} else if (config.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
						connSecurity = "WPA";
					}
				} else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
					connSecurity = "EAP";
				} else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
					connSecurity = "8021X";
				}
			} else {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					String fqdn = currentWifiInfo.getPasspointFqdn();
					if (fqdn != null && fqdn.length() > 0) {
						connSecurity = "EAP";
					}
				}
			}
		}
		return connSecurity;
	}

	/**
	 * Builds the capability tags of the connected network's configuration
	 *
	 * @return tags such as "[ESS][WPA2-PSK]"
	 */
	private String getSecurityTags() {
		WifiInfo currentWifiInfo = wifiManager.getConnectionInfo();
		// Each key management bit adds its own tag, so several may appear; WPA_EAP with RSN and no
		// CCMP pairwise cipher gives [ESS][WPA-EAP-TKIP]. With no readable configuration only
		// [ESS] remains.
		StringBuffer tags = new StringBuffer("[ESS]");
		if (currentWifiInfo != null && currentWifiInfo.getNetworkId() != -1) {
			WifiConfiguration config = getWifiConfig(currentWifiInfo.getNetworkId());
			if (config != null) {
				if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
					tags.append(config.allowedProtocols.get(WifiConfiguration.Protocol.RSN) ? "[WPA2-PSK]" : "[WPA-PSK]");
				}
				if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)) {
					tags.append(config.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP) ? "[WPA-EAP-CCMP]"
							: config.allowedProtocols.get(WifiConfiguration.Protocol.RSN) ? "[WPA-EAP-TKIP]" : "[WPA-EAP]");
				}
				if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
					tags.append(config.allowedPairwiseCiphers.get(WifiConfiguration.PairwiseCipher.CCMP) ? "[IEEE8021X-CCMP]"
							: config.allowedProtocols.get(WifiConfiguration.Protocol.RSN) ? "[IEEE8021X-TKIP]" : "[IEEE8021X]");
				}
			}
		}
		return tags.toString();
	}

	/**
	 * Creates a configuration for the network and adds it to the supplicant.
	 *
	 * @param network     network to configure
	 * @param flags       1 to enable the network afterwards, 2 to save the configuration
	 * @param credentials credentials for the network, may be null
	 * @return the added configuration, or null on failure
	 */
	private WifiConfiguration addConfiguration(WifiNetwork network, int flags, Credentials credentials) {
		WifiConfiguration config = new WifiConfiguration();
		// updateWifiConfiguration fills the new configuration from the network and credentials
		// before it is logged and added.
		network.updateWifiConfiguration(context, config, credentials);
		JsonLogger.i(TAG, "addConfiguration:Updated Configuration "
				+ wifiConfigToString(config, network, credentials, false));
		int networkId;
		try {
			networkId = wifiManager.addNetwork(config);
		} catch (SecurityException ex) {
			JsonLogger.e(TAG, "addNetwork : ", ex.getMessage());
			networkId = -1;
		}
		// -1, from addNetwork or from a caught SecurityException, means nothing was added.
		if (networkId == -1) {
			return null;
		}
		config.networkId = networkId;
		JsonLogger.i(TAG, "addConfiguration:Network Id from addNetwork " + String.valueOf(config.networkId));
		// The network gets its new id and configured flag before the optional steps, so it keeps
		// them even if enabling or saving fails and null is returned.
		network.setNetworkId(networkId);
		network.setConfigured(true);
		// Flags are bit tests: 0 does neither step, 1 enables, 2 saves, 3 both.
		if ((flags & 1) != 0 && !enableNetwork(network, false)) {
			return null;
		}
		if ((flags & 2) != 0 && !saveConfigIfNeeded()) {
			return null;
		}
		JsonLogger.i(TAG, "addConfiguration:Returned config "
				+ wifiConfigToString(config, network, credentials, false));
		return config;
	}

	/**
	 * Describes a configuration for logging, masking the credentials of 802.1x networks.
	 *
	 * @param config       configuration to describe
	 * @param network      network of the configuration
	 * @param credentials  credentials whose values are masked, may be null
	 * @param showPassword if true the password is not masked
	 * @return the description
	 */
	private String wifiConfigToString(WifiConfiguration config, WifiNetwork network, Credentials credentials,
			boolean showPassword) {
		// For a network with a non-802.1X authConfig the platform text is returned unchanged;
		// otherwise each occurrence of the password becomes as many stars, so abc becomes ***. A
		// null authConfig is handled like 802.1X.
		StringBuilder mask = new StringBuilder();
		if (config != null && network != null) {
			String configString = config.toString();
			AuthConfig authConfig = network.authConfig;
			if (authConfig != null && !authConfig.is8021X()) {
				JsonLogger.i(TAG, "wifiConfigToString(): Not an 802.1x network. Returning WifiConfiguration.toString() AS IS");
				return configString;
			}
			String password = "";
			String credPassword;
			if (credentials != null) {
				credPassword = credentials.getPassword();
			} else {
				credPassword = "";
			}
			if (credPassword != null) {
				password = credPassword;
			}
			for (int i = 0; i < password.length(); i++) {
				mask.append('*');
			}
			try {
				if (!showPassword && password.length() > 0) {
					JsonLogger.i(TAG, "wifiConfigToString(): Modifying WifiConfiguration.toString() for 802.1x");
					configString = configString.replace(password, mask.toString());
				}
				// The username is swapped for the filtered form SdkUtil produces from it.
				if (credentials != null && !StringUtils.isNullOrEmpty(credentials.getUsername())) {
					String filteredUser = SdkUtil.addEncDelimiter(
							SdkUtil.getLogFilteredString(credentials.getUsername(), 2));
					configString = configString.replace(credentials.getUsername(), filteredUser);
				}
				// In production builds from API 18, a non-empty anonymous identity becomes five
				// stars; any failure in these steps is logged and the text built so far is
				// returned.
				if (context.getResources().getBoolean(AppResources.production_build)
						&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					String anonymousIdentity = config.enterpriseConfig.getAnonymousIdentity();
					if (!StringUtils.isNullOrEmpty(anonymousIdentity)) {
						configString = configString.replace(anonymousIdentity, "*****");
					}
				}
			} catch (Exception ex) {
				JsonLogger.e(TAG, ex.getMessage());
			}
			return configString;
		}
		return "config or accessPt is null";
	}

	/**
	 * Dump what we know about this configuration
	 *
	 * @param cfg
	 * @return
	 */
	private String describeConfig(WifiConfiguration cfg) {
		StringBuilder sb = new StringBuilder();
		sb.append("ID: ").append(cfg.networkId);
		sb.append(" SSID: ").append(cfg.SSID);
		sb.append(" BSSID: ").append(cfg.BSSID);
		sb.append(" PRIO: ").append(cfg.priority);
		sb.append(" STATUS: ");
		// Known status codes are shown by name from WifiConfiguration.Status.strings; a code past
		// the end of that array is shown as its number.
		sb.append(
				cfg.status < WifiConfiguration.Status.strings.length ? WifiConfiguration.Status.strings[cfg.status]
						: cfg.status);
		return sb.toString();
	}

	/**
	 * Enable/connect to a previously configured access point. On Android M and later this is done
	 * on a separate thread.
	 *
	 * @param network     network to enable
	 * @param disableOthers - if true all other configured networks will be disabled.
	 * @return True if the request was submitted successfully. False if there was a failure.
	 */
	private boolean enableNetwork(WifiNetwork network, boolean disableOthers) {
		boolean ret = false;
		JsonLogger.i(TAG, "NEtwork Id" + network.networkId);
		// From M on, true is returned at once, so callers such as connect cannot see a failed
		// enable here; below M the platform result is returned.
		if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.M) {
			enableNetworkInThread(network.networkId, disableOthers);
			ret = true;  // presume success, the thread reports its own result
		} else {
			ret = wifiManager.enableNetwork(network.networkId, disableOthers);
			if (ret) {
				JsonLogger.i(TAG, "Enabled Network Id = " + network.networkId);
			}
		}
		return ret;
	}

	private boolean isSupplicantInactive(SupplicantStateType state) {
		// Any state not listed counts as active and triggers a connection info refresh in
		// onSupplicantStateChanged.
		switch (state) {
			case DISCONNECTED:
			case INACTIVE:
			case DORMANT:
			case INTERFACE_DISABLED:
			case INVALID:
			case UNINITIALIZED:
				return true;
		}
		return false;
	}

	private boolean isDisconnectState(LinkStateType linkState) {
		// These three states skip the connection info refresh in onNetworkStateChanged.
		switch (linkState) {
			case LINK_DISCONNECTING:
			case LINK_DISCONNECTED:
			case LINK_FAILED:
				return true;
		}
		return false;
	}

	@TargetApi(Build.VERSION_CODES.O) private List<PasspointConfiguration> getPasspointConfigs() {
		List<PasspointConfiguration> configs = null;

		// Null outside O through P or when the platform does not support Passpoint; callers treat
		// null as no saved profiles.
		int androidSdkVersion = DeviceUtils.getAndroidSdkVersion();
		if (androidSdkVersion >= Build.VERSION_CODES.O &&
				androidSdkVersion < Build.VERSION_CODES.Q) {
			try {
				configs = wifiManager.getPasspointConfigurations();
			} catch (UnsupportedOperationException ex) {
				JsonLogger.e(TAG, "UnsupportedOperationException:", ex.getMessage());
			}
		}
		return configs;
	}

	private boolean isSsidEmpty(String ssid) {
		return StringUtils.isNullOrEmpty(ssid);
	}

	private void startAssociationTimeout(WifiNetwork net) {
		// Cancelling first keeps a single timeout pending. Directory-sourced 802.1X networks wait
		// 60000 ms, all others 30000 ms; clearing associationTimedOut lets the new attempt report
		// an IP failure on disconnect.
		cancelTimeout();
		if (net.authConfig != null
				&& net.authConfig.getSource() == AuthConfig.Source.DIRECTORY
				&& net.authConfig.is8021X()) {
			timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, TIMEOUT_8021X);
		} else {
			timeoutHandler.sendEmptyMessageDelayed(TIMEOUT_MSG, TIMEOUT);
		}
		associationTimedOut = false;
	}

	private void cancelTimeout() {
		if (timeoutHandler.hasMessages(TIMEOUT_MSG)) {
			JsonLogger.i(TAG, "remove timeout message");
			timeoutHandler.removeMessages(TIMEOUT_MSG);
		}
	}

	private void resetLinkState() {
		linkState = LinkStateType.LINK_IDLE;
	}

	private void handleAuthFailure(int suppError) {
		// Called on supplicant DISCONNECTED while supplicantState still holds the prior state.
		// From FOUR_WAY_HANDSHAKE, a network with a non-802.1X authConfig gets
		// WifiKeyInvalidEvent; an 802.1X network with ERROR_AUTHENTICATING gets
		// LinkAuthenticationFailed; otherwise a Lollipop-and-later 802.1X network with an SSID
		// gets the disconnect onNetworkStateChanged withheld.
		JsonLogger.i(TAG, "Last Supplicant state:", supplicantState);
		// Error code 1 on an 802.1x network means that authentication failed.
		boolean is8021xNet = currentNetwork.authConfig != null &&
				currentNetwork.authConfig.is8021X();
		boolean isAdHocEap = is8021xNet &&
				suppError == WifiManager.ERROR_AUTHENTICATING;
		if (supplicantState == SupplicantStateType.FOUR_WAY_HANDSHAKE) {
			if (currentNetwork.authConfig == null || is8021xNet) {
				// The early returns leave connectInProgress unchanged; only the handled cases
				// clear it at the end.
				return;
			}
			WifiLinkEvent wsEvent = new WifiKeyInvalidEvent(currentNetwork.clone());
			postLinkEvent(wsEvent);
			cancelTimeout();
		} else if (isAdHocEap) {
			JsonLogger.e(TAG, "8021x authentication failed");
			WifiLinkEvent wsEvent = new LinkAuthenticationFailed(currentNetwork.clone());
			postLinkEvent(wsEvent);
			cancelTimeout();
		} else {
			if (!isLollipopAnd8021x(currentNetwork) || isSsidEmpty(currentNetwork.ssid)) {
				return;
			}
			JsonLogger.i(TAG, "disconnected from 8021x network - ", currentNetwork.ssid, currentNetwork.bssid);
			LinkDisconnectedEvent event = new LinkDisconnectedEvent(currentNetwork.clone());
			postLinkEvent(event);
			currentNetwork.clear();
		}
		connectInProgress = false;
	}

	/**
	 * Runs only if no connected or disconnected state cancelled the timer. While obtaining an IP
	 * it reports an IP failure, otherwise an association failure; setting associationTimedOut
	 * stops onNetworkStateChanged posting a second IP failure on the disconnect that follows.
	 */
	private class TimeoutHandler extends Handler {

		@Override public void handleMessage(Message msg) {
			if (msg.what == TIMEOUT_MSG) {
				WifiLinkEvent event;
				if (linkState == LinkStateType.LINK_OBTAINING_IPADDR) {
					JsonLogger.e(TAG, "timeout, failed to obtain ip!");
					event = new LinkIPFailedEvent(currentNetwork.clone());
				} else {
					JsonLogger.e(TAG, "timeout, failed to associate!");
					event = new LinkAssociationFailedEvent(currentNetwork.clone());
				}
				postLinkEvent(event);
				associationTimedOut = true;
			}
		}
	}
}
