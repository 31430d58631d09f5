/*
 * Turns connection, scan, radio, signal and speed-test events from a shared EventBus into
 * callbacks for app listeners, and deploys or removes EAP and Passpoint network profiles as
 * provisioning, account and credential events arrive. Bus subscribers copy each event into an
 * internal event and post it onto this object's own loop; onEvent then updates the shared state
 * (connectionState, errorCode, activeNetwork, networkSnapshot) and posts a notifier per listener
 * through that listener's Handler or the main one. Public WifiController calls mostly forward to
 * the core connection.ConnectionManager, and several suspend auto connect through NetworkProcessor
 * first. A successful provisioning callback must arrive before auto connect, the QoeHandler and
 * the account-related subscriptions exist; onSuspendState and onResumeState then toggle that
 * setup.
 */
package app.autoconnect;

import core.wifi.sdk.model.MdsNetwork;
import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;

import app.core.AppResources;
import app.core.accumulator.Accumulator;
import app.device.CredentialUtils;
import app.device.DeviceUtils;
import app.device.EventLoop;
import app.device.Logger2;
import app.device.SdkUtil;
import app.device.StringUtils;
import app.core.events.EventBus;
import app.network.ActiveNetworkInfo;
import app.network.NetworkCollection;
import app.network.NetworkCollectionManager;
import app.permission.LocationPermissionChecker;
import app.core.policy.AccountChangeParams;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.core.database.ProfileDatabase;
import app.provision.ProvisionManager;
import app.speedtest.ConnectionQuality;
import app.speedtest.TestStats;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.events.EventRegistrar;
import app.core.subscriber.EventSubscriber;
import app.wifi.core.SpeedTestMode;
import app.wifi.manager.PasspointNetwork;
import app.wifi.manager.WifiConnectionInfo;
import com.sollevel.aca.OMAcaStateChangeEvent;
import com.sollevel.auth.NaiCredentialBuilder;
import com.sollevel.events.OMAcaSuspendedEvent;
import com.sollevel.events.OMAccountChangeEvent;
import com.sollevel.events.OMAuthCheckedEvent;
import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMManualNetworkChangeEvent;
import com.sollevel.events.OMNetworksProcessedEvent;
import com.sollevel.events.OMPreferredNetworkEvent;
import com.sollevel.events.OMPreferredNetworksEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMRequestAcaReissueEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.events.OMWiFiNetworkExclusiveChangeEvent;
import com.sollevel.events.wifi.ACADeviceRegistrationChangedEvent;
import com.sollevel.events.wifi.OMActiveWiFiScanRequestEvent;
import com.sollevel.events.wifi.OMWiFiRssiEvent;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.osplugin.location.ProviderUtils;
import connection.ConnectionCallback;
import connection.ConnectionManager.ConnectionAction;
import connection.ConnectionRecord;
import connection.Credentials;
import app.wifi.mds.MdsConnectionHelper;
import app.wifi.mds.MdsNetworkInfo;
import connection.qoe.QoeAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide singleton that is also an EventLoop. The loop is started in the private
 * constructor, and internal events posted to it are handled one at a time in onEvent.
 */
public class ConnectionManager extends EventLoop implements WifiController, EventRegistrar.Listener, ConnectionCallback
{
	/**
	 * Used as the log tag for every message here; the same text is also given to the EventLoop as
	 * its name in the constructor.
	 */
	private static final String CLASS_NAME = "SMCConnectionManager";
	//---------------------------------------------------------------------------------------------
	// internal events
	//---------------------------------------------------------------------------------------------

	private class ConnectionEvent extends EventLoop.Event
	{
		/**
		 * Holds the values read from an OMConnectionProgressEvent when it was posted;
		 * onConnectionEvent passes them unchanged to updateConnectionState with sendUpdate true.
		 */
		final ConnectionStatus status;
		final ConnectionRecord network;
		final ConnectionMode mode;
		final int statusCode;
		final Accumulator accumulator;
		final Object extras;

		ConnectionEvent(ConnectionStatus status, ConnectionRecord network, ConnectionMode mode, int statusCode, Accumulator accumulator, Object extras)
		{
			super("ConnectionEvent");
			this.status = status;
			this.network = network;
			this.mode = mode;
			this.statusCode = statusCode;
			this.accumulator = accumulator;
			this.extras = extras;
		}
	}

	/**
	 * Posted by WifiStateSubscriber; onWifiStateChanged copies currentWifiState into the wifiState
	 * field before notifying listeners.
	 */
	class WifiStateChangedEvent extends EventLoop.Event
	{
		final int previousWifiState;
		final int currentWifiState;

		WifiStateChangedEvent(int previousWifiState, int currentWifiState)
		{
			super("WiFiStateChangedEvent");
			this.previousWifiState = previousWifiState;
			this.currentWifiState = currentWifiState;
		}
	}

	/**
	 * Carries the raw RSSI; onRssiChanged converts it to a level with wifiManager.getSignalLevel
	 * before any listener sees it.
	 */
	class RssiChangedEvent extends EventLoop.Event
	{
		final int rssi;

		RssiChangedEvent(int rssi)
		{
			super("RssiChangedEvent");
			this.rssi = rssi;
		}
	}

	/**
	 * networkList is the clone made in AvailableNetworksSubscriber, so the loop builds
	 * networkSnapshot from its own collection object rather than the one the bus event carries.
	 */
	private class AvailableNetworksEvent extends EventLoop.Event
	{
		final OMAvailableNetworksEvent.NetworkUpdateType updateType;
		final NetworkCollection networkList;

		AvailableNetworksEvent(OMAvailableNetworksEvent.NetworkUpdateType updateType, NetworkCollection networkList)
		{
			super("AvailableNetworksEvent");
			this.updateType = updateType;
			this.networkList = networkList;
		}
	}

	//---------------------------------------------------------------------------------------------
	// Event subscribers
	//---------------------------------------------------------------------------------------------

	private class ConnectionProgressSubscriber extends EventSubscriber<OMConnectionProgressEvent>
	{
		/**
		 * State is not touched here; the progress is copied into a ConnectionEvent and queued, so
		 * updateConnectionState is reached only through the loop's onEvent dispatch.
		 */
		@Override
		public void onEvent(OMConnectionProgressEvent event)
		{
			ConnectionEvent cev = new ConnectionEvent(event.getStatus(), event.getNetwork(),
					event.getConnectionMode(), event.getStatusCode(), event.getAccumulator(), event.getExtras());
			postEvent(cev);
		}
	}

	private class AvailableNetworksSubscriber extends EventSubscriber<OMAvailableNetworksEvent>
	{
		@Override
		public void onEvent(OMAvailableNetworksEvent event)
		{
			// The collection is cloned before posting, since the event is handled later on the
			// loop and the publisher keeps its own list.
			NetworkCollection networks = event.getNetworkList().clone();
			AvailableNetworksEvent cev = new AvailableNetworksEvent(event.getUpdateType(), networks);
			postEvent(cev);
		}
	}

	private class WifiStateSubscriber extends EventSubscriber<OMWiFiStateChangeEvent>
	{
		@Override
		public void onEvent(OMWiFiStateChangeEvent event)
		{
			// Forwards both the previous and current radio state to the loop.
			WifiStateChangedEvent cev = new WifiStateChangedEvent(event.getPreviousWiFiState(), event.getCurrentWiFiState());
			postEvent(cev);
		}
	}

	private class RssiSubscriber extends EventSubscriber<OMWiFiRssiEvent>
	{
		@Override
		public void onEvent(OMWiFiRssiEvent event)
		{
			// Only the raw RSSI is queued; conversion to a level happens on the loop.
			RssiChangedEvent cev = new RssiChangedEvent(event.getRssi());
			postEvent(cev);
		}
	}

	private class AcaStateSubscriber extends EventSubscriber<OMAcaStateChangeEvent>
	{
		@Override
		public void onEvent(OMAcaStateChangeEvent event)
		{
			// A null event or any state other than aca_reissue_success is ignored. Unlike
			// AuthCheckedSubscriber, no auto connect or credential check is made before
			// applyPasspointProfiles runs.
			if (event == null)
				return;
			OMAcaStateChangeEvent.AcaStateType acaState = event.getAcaState();
			if (acaState == OMAcaStateChangeEvent.AcaStateType.aca_reissue_success)
			{
				Logger2.i(CLASS_NAME, "received  AcaStateType = ", acaState);
				applyPasspointProfiles();
			}
		}
	}

	private class AcaSuspendedSubscriber extends EventSubscriber<OMAcaSuspendedEvent>
	{
		@Override
		public void onEvent(OMAcaSuspendedEvent event)
		{
			// Suspension removes both kinds of deployed profile: tracked EAP configurations and
			// all Passpoint configurations under this app's friendly name.
			Logger2.i(CLASS_NAME, "Received Aca Suspended Event, removing the networks profile");
			removeEapProfiles();
			removePasspointProfiles();
		}
	}

	private class AcaReissueSubscriber extends EventSubscriber<OMRequestAcaReissueEvent>
	{
		@Override
		public void onEvent(OMRequestAcaReissueEvent event)
		{
			// Only EAP profiles are removed here; Passpoint profiles stay, and AcaStateSubscriber
			// deploys Passpoint again once the reissue succeeds.
			Logger2.i(CLASS_NAME, "Received Aca reissue Event, removing the networks profile");
			removeEapProfiles();
		}
	}

	private class AccountChangeSubscriber extends EventSubscriber<OMAccountChangeEvent>
	{
		@Override
		public void onEvent(OMAccountChangeEvent event)
		{
			AccountChangeParams acp = event.getAccountChangeParams();
			// A null params object changes nothing; a change to any one of domain, prefix or
			// username removes both profile kinds, since stored profiles were built from those
			// values.
			if (acp != null && (acp.domainChanged || acp.prefixChanged || acp.usernameChanged))
			{
				Logger2.i(CLASS_NAME, "account changed (domain/prefix changed), remove the networks profile");
				removeEapProfiles();
				removePasspointProfiles();
			}
		}
	}

	private class AuthCheckedSubscriber extends EventSubscriber<OMAuthCheckedEvent>
	{
		@Override
		public void onEvent(OMAuthCheckedEvent event)
		{
			// Unchecked or invalid credentials remove all profiles. Otherwise profiles are
			// deployed only under the same gate onProvisionCallback uses: auto connect enabled and
			// hasValidCredentials true.
			if(!event.isCredentialsChecked() || !event.isValidCredential())
			{
				Logger2.i(CLASS_NAME, "Credentials are not valid removing network profiles");
				removeEapProfiles();
				removePasspointProfiles();
			}
			else {
				if (ConnectionManager.this.isAutoConnectEnabled() && ConnectionManager.this.hasValidCredentials()) {
					applyEapAutoConnect();
					applyPasspointProfiles();
				} else {
					Logger2.i(CLASS_NAME, "Non-aca user and credential are not verified");
				}
			}
		}
	}

	private class DeviceRegistrationSubscriber extends EventSubscriber<ACADeviceRegistrationChangedEvent>
	{
		@Override
		public void onEvent(ACADeviceRegistrationChangedEvent event)
		{
			// 2 = unregistered, 3 = suspended
			if(event != null && (event.getDeviceStatus() == 2
					|| event.getDeviceStatus() == 3)) {
				// Both listed device statuses lead to the same removal of EAP and Passpoint
				// profiles; any other status is ignored.
				Logger2.i(CLASS_NAME, "ACADeviceRegistrationChangedEvent received with UNREGISTERED/SUSPENDED, removing network profile");
				removeEapProfiles();
				removePasspointProfiles();
			}
		}
	}

	private class SpeedTestSubscriber extends EventSubscriber<OMSpeedTestCompleteEvent>
	{

		@Override
		public void onEvent(OMSpeedTestCompleteEvent event) {
			// Only events with status code 1 are handled; the log below calls that a successful
			// test. Calling getActiveNetwork also refreshes the cached activeNetwork field as a
			// side effect.
			if (event != null && (event.getStatusCode() == 1)) {
				// Lets check if the connection is MDS connected or not
				BaseNetwork baseNetwork = ConnectionManager.this.getActiveNetwork();
				// The result goes to QoeHandler only while an MDS network is active and a handler
				// exists; qoeHandler is null before the first successful provisioning and after
				// onSuspendState.
				if(baseNetwork!= null && baseNetwork instanceof MdsNetwork && qoeHandler != null) {
					qoeHandler.onSpeedTestResult(event, (MdsNetwork) baseNetwork);
				}
				Logger2.i(CLASS_NAME, "Received successful test completed posting Connection Quality Result");
				// A latency-only test result is cast to ConnectionQuality and sent to the matching
				// listener overload; every other mode sends the TestStats overload.
				if(event.getTestMode() == SpeedTestMode.LATENCY_ONLY){
					ConnectionManager.this.notifyQualityUpdate((ConnectionQuality) event.getSMCSpeedTestStats());
				}  else {
					ConnectionManager.this.notifyQualityUpdateStats(event.getSMCSpeedTestStats());
				}
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	// public listener interfaces
	//---------------------------------------------------------------------------------------------

	public interface ConnectionListener
	{
		/**
		 * connected is true for connected codes and false for disconnected codes, as decided by
		 * ErrorCodeMapper in updateConnectionState.
		 */
		void onConnection(boolean connected, BaseNetwork network);
	}

	public interface ConnectionStatusListener
	{
		/**
		 * Values come from updateConnectionState: state and status code mapped by ErrorCodeMapper,
		 * connMode from connTypeCode, and earlyNotificationStatus is the QoeAction code when
		 * extras is a QoeAction, else 0.
		 */
		void onConnectionStatusChanged(int connectionState, int connectionStatusCode, BaseNetwork network, int connMode, int earlyNotificationStatus, Object extras);
	}

	public interface NetworksAvailableListener
	{
		boolean onNetworksAvailable(ArrayList<WifiNetwork> networks);
	}

	public interface NetworksListener
	{
		/**
		 * notifyNetworks passes a cloned snapshot and the value ErrorCodeMapper.eventCode produced
		 * for the scan update type.
		 */
		void onNetworksAvailable(NetworkList networkList, int errorCode);
	}

	public interface WifiStateListener
	{
		void onWiFiRadioStateChanged(int wifiState);
	}

	public interface SignalLevelListener
	{
		/**
		 * Receives the level computed by wifiManager.getSignalLevel, not the raw RSSI.
		 */
		void onSignalLevelChanged(int signalLevel);
	}

	/**
	 * The first overload is used for latency-only speed tests, the second for all other test
	 * modes.
	 */
	public interface ConnectionQualityListener
	{
		void onConnectionQualityUpdate(ConnectionQuality quality);
		void onConnectionQualityUpdate(TestStats stats);
	}

	//---------------------------------------------------------------------------------------------
	// member variables
	//---------------------------------------------------------------------------------------------

	private static ConnectionManager instance;

	/**
	 * Context from the first getInstance call; it is kept for the life of the singleton and
	 * ignored on later calls.
	 */
	private Context context = null;
	/**
	 * Posts onto the main looper; used for any listener registered without its own Handler.
	 */
	private Handler mainHandler = null;
	/**
	 * Created in onProvisionCallback, so it is null until then; suspend and resume null-check it.
	 */
	private SmartConnectController controller;
	/**
	 * This object is registered with it as a listener in the constructor.
	 */
	private EventRegistrar eventRegistry = null;
	/**
	 * Created, replaced and released in onProvisionCallback, released and set to null in
	 * onSuspendState, and registered with wifiManager as both QoE and connection-switch handler.
	 */
	private QoeHandler qoeHandler;
	// The core manager
	private connection.ConnectionManager wifiManager;
	/**
	 * Runs auto connect (start, stop, suspend) and supplies the network list carried in each
	 * OMNetworksProcessedEvent.
	 */
	private NetworkProcessor stateHandler;
	/**
	 * Source of network records by SSID and security, and of the active Wi-Fi and MDS network.
	 */
	private NetworkCollectionManager networkInfoManager;


	// received event subscribers
	private ConnectionProgressSubscriber connectionProgressSubscriber = new ConnectionProgressSubscriber();
	/**
	 * Kept as fields so subscribeEvents subscribes these exact instances.
	 */
	private AvailableNetworksSubscriber availableNetworksSubscriber = new AvailableNetworksSubscriber();
	private WifiStateSubscriber wifiStateSubscriber = new WifiStateSubscriber();
	private RssiSubscriber rssiSubscriber = new RssiSubscriber();

	// states
	private int connectionState = -1;
	/**
	 * Reason code mapped by ErrorCodeMapper.reasonCode; stays -1 until a status maps to a state
	 * other than -1.
	 */
	private int errorCode = -1;
	/**
	 * Mapped connection mode; unlike connectionState it is overwritten on every
	 * updateConnectionState call.
	 */
	private int connectionMode = -1;
	/**
	 * Extras from the latest connection update, passed back out through getConnectionState.
	 */
	private Object connectionExtra = null;
	/**
	 * Rebuilt in place on the loop by onAvailableNetworks; readers and listeners receive clones
	 * only.
	 */
	private NetworkList networkSnapshot = new NetworkList();
	/**
	 * Set by updateConnectionState and getActiveNetwork, cleared when a DISCONNECTED status
	 * arrives; returned to callers only as clones.
	 */
	private BaseNetwork activeNetwork = null;
	/**
	 * Package-private; written by onWifiStateChanged. RadioStateNotifier is given this manager
	 * rather than the state value.
	 */
	int wifiState = -1;

	private NetworkList pendingNetworks = null;

	// Listeners
	private final Object listenerLock = new Object();
	/**
	 * Each map keeps listeners in registration order, so notifications are posted in that order; a
	 * null value means mainHandler. Re-registering a listener replaces its Handler and keeps its
	 * original position.
	 */
	private final LinkedHashMap<ConnectionListener, Handler> connectionListeners = new LinkedHashMap<>();
	private final LinkedHashMap<ConnectionStatusListener, Handler> statusListeners = new LinkedHashMap<>();
	private final LinkedHashMap<NetworksListener, Handler> networksListeners = new LinkedHashMap<>();
	private final LinkedHashMap<WifiStateListener, Handler> wifiStateListeners = new LinkedHashMap<>();
	private final LinkedHashMap<SignalLevelListener, Handler> signalLevelListeners = new LinkedHashMap<>();
	/**
	 * Read by notifyQualityUpdate and notifyQualityUpdateStats, which the speed-test subscriber
	 * drives.
	 */
	private final LinkedHashMap<ConnectionQualityListener, Handler> qualityListeners = new LinkedHashMap<>();

	// Housekeeping
	private boolean suspended = false;
	/**
	 * Set on the first successful provisioning so the account and credential subscribers are added
	 * to the bus only once.
	 */
	private boolean provisionSubscribed = false;

	/**
	 * USER_CONN after connect(), otherwise the mode given to initiateConnection; read through
	 * getConnectionType.
	 */
	private ConnectionMode connectionType = ConnectionMode.UNINITIALIZED;

	//---------------------------------------------------------------------------------------------
	// private constructor
	//---------------------------------------------------------------------------------------------

	private ConnectionManager(Context ctx)
	{
		// The loop is named and started before any subscription exists, so events posted through
		// the subscribers have a running loop to go to.
		super("SMCConnectionManager");
		super.start();

		// Logging of events passing through the loop is turned off for this instance.
		setEventLoggingEnabled(false); // disable event logging, except for manager

		context = ctx;
		mainHandler = new Handler(context.getMainLooper());
		// Core singleton that carries out connects, disconnects, deletes and profile saves for
		// every method here.
		wifiManager = connection.ConnectionManager.getInstance(ctx);
		networkInfoManager = NetworkCollectionManager.getInstance(ctx);
		// activated state 3 = suspended
		suspended = ActivationState.getInstance(ctx).getAppActivatedState() == 3;
		// suspended has been read from persisted activation state above, so an instance built
		// while suspended removes profiles instead of deploying them in onProvisionCallback.
		stateHandler = new NetworkProcessor(ctx, this);
		eventRegistry = new EventRegistrar();
		eventRegistry.register(this); // register external listener
		// The speed-test subscriber is added once here, independent of provisioning, while the
		// account-related subscribers wait for onProvisionCallback.
		EventBus.getInstance().subscribe(OMSpeedTestCompleteEvent.class, new SpeedTestSubscriber());
		subscribeEvents();
	}

	/**
	 * Lazily creates the singleton; the context argument matters only on the first call.
	 */
	public static ConnectionManager getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new ConnectionManager(context);
		}
		return instance;
	}

	//---------------------------------------------------------------------------------------------
	// Listener registry
	//---------------------------------------------------------------------------------------------

	/**
	 * Register a ConnectionListener.
	 * @param listener ConnectionListener
	 */

	@Override
	public synchronized void registerConnectionListener(ConnectionListener listener)
	{
		// A null Handler here means notifications are posted on the main looper.
		registerConnectionListener(listener, null);
	}

	public synchronized void registerConnectionListener(ConnectionListener listener, Handler handler)
	{
		// A null listener is ignored. The map is locked with the same monitor the notify methods
		// hold while iterating, so registration never changes it mid-loop.
		if (listener != null)
		{
			synchronized (connectionListeners)
			{
				connectionListeners.put(listener, handler);
			}
		}
	}

	/**
	 * Register a ConnectionStatusListener.
	 * @param listener ConnectionStatusListener
	 */

	@Override
	public void registerConnectionStatusListener(ConnectionStatusListener listener)
	{
		// Delegates with a null Handler, so main-looper delivery is used.
		registerConnectionStatusListener(listener, null);
	}

	public void registerConnectionStatusListener(ConnectionStatusListener listener, Handler handler)
	{
		// Null listeners are ignored; a repeated listener only updates its Handler.
		if (listener != null)
		{
			synchronized (statusListeners)
			{
				statusListeners.put(listener, handler);
			}
		}
	}

	/**
	 * Register a NetworksListener.
	 * @param listener NetworksListener
	 */

	@Override
	public void registerNetworksListener(NetworksListener listener)
	{
		registerNetworksListener(listener, null);
	}

	public void registerNetworksListener(NetworksListener listener, Handler handler)
	{
		if (listener != null)
		{
			synchronized (networksListeners)
			{
				networksListeners.put(listener, handler);
			}
		}
	}

	/**
	 * Register a WifiStateListener.
	 * @param listener WifiStateListener
	 */

	@Override
	public void registerWifiStateListener(WifiStateListener listener)
	{
		registerWifiStateListener(listener, null);
	}

	public void registerWifiStateListener(WifiStateListener listener, Handler handler)
	{
		if (listener != null)
		{
			synchronized (wifiStateListeners)
			{
				wifiStateListeners.put(listener, handler);
			}
		}
	}

	/**
	 * Register a SignalLevelListener.
	 * @param listener SignalLevelListener
	 */

	@Override
	public void registerSignalLevelListener(SignalLevelListener listener)
	{
		registerSignalLevelListener(listener, null);
	}

	public void registerSignalLevelListener(SignalLevelListener listener, Handler handler)
	{
		if (listener != null)
		{
			synchronized (signalLevelListeners)
			{
				signalLevelListeners.put(listener, handler);
			}
		}
	}

	/**
	 * Remove a ConnectionListener.
	 */

	@Override
	public synchronized void unregisterConnectionListener(ConnectionListener listener)
	{
		// Removing an unregistered or null listener leaves the map unchanged.
		synchronized (connectionListeners)
		{
			connectionListeners.remove(listener);
		}
	}

	/**
	 * Despite the name, this removes a ConnectionStatusListener from statusListeners, not a
	 * ConnectionListener.
	 */
	@Override
	public void removeConnectionListener(ConnectionStatusListener listener)
	{
		if (listener != null)
		{
			synchronized (statusListeners)
			{
				statusListeners.remove(listener);
			}
		}
	}

	/**
	 * Remove a NetworksListener.
	 */

	@Override
	public void removeNetworksListener(NetworksListener listener)
	{
		// The listener is no longer notified when the List is updated
		if (listener != null)
		{
			synchronized (networksListeners)
			{
				networksListeners.remove(listener);
			}
		}
	}

	/**
	 * Remove a WifiStateListener.
	 */

	@Override
	public void removeWifiStateListener(WifiStateListener listener)
	{
		// The listener is no longer notified when the wifi state changes
		if (listener != null)
		{
			synchronized (wifiStateListeners)
			{
				wifiStateListeners.remove(listener);
			}
		}
	}

	/**
	 * Remove a SignalLevelListener.
	 */

	@Override
	public void removeSignalLevelListener(SignalLevelListener listener)
	{
		// The listener is no longer notified when the signal level changes
		if (listener != null)
		{
			synchronized (signalLevelListeners)
			{
				signalLevelListeners.remove(listener);
			}
		}
	}

	//---------------------------------------------------------------------------------------------
	// WifiController interface
	//---------------------------------------------------------------------------------------------

	private BaseNetwork cloneNetwork(BaseNetwork network)
	{
		// Copies only the two known network types; null or any other subtype yields null.
		if(network!= null){
			if(network instanceof WifiNetwork){
				return ((WifiNetwork) network).clone();
			}else if(network instanceof MdsNetwork){
				return ((MdsNetwork) network).clone();
			}
		}
		return null;
	}

	/**
	 * Method which returns a copy of the active network record
	 * @return
	 */

	public BaseNetwork getActiveNetwork()
	{
		// Prefers the active Wi-Fi record, then the MDS record; when neither exists the previously
		// cached activeNetwork is returned. The cached value is cloned so callers cannot change
		// it.
		BaseNetwork network;
		app.wifi.manager.WifiNetwork wifiNetwork = networkInfoManager.getActiveNetwork();
		if(wifiNetwork != null){
			network = new WifiNetwork(wifiNetwork);
			this.activeNetwork = network;
		}else{
			MdsNetworkInfo mdsNetwork = networkInfoManager.getMdsNetwork();
			if(mdsNetwork != null){
				network = new MdsNetwork(mdsNetwork);
				this.activeNetwork = network;
			}
		}
		BaseNetwork n = this.activeNetwork;
		if (n != null)
			n = n.clone();
		return n;
	}

	/**
	 * Status of the manager.
	 * Returns the current connection state and snapshot of the current network.
	 * @return
	 */

	@Override
	public synchronized ConnectionStatusEvent getConnectionState()
	{
		// State is refreshed first: notifyCurrentConnection calls updateConnectionState with
		// sendUpdate false, which skips status listeners but can still post to ConnectionListeners
		// when the code is a connected or disconnected one. Both methods synchronize on this, and
		// the lock is reentrant.
		notifyCurrentConnection();
		BaseNetwork network = (activeNetwork != null) ? activeNetwork.clone() : null;
		ConnectionStatusEvent e = new ConnectionStatusEvent(network, connectionState, connectionMode, errorCode, connectionExtra);
		Logger2.d(CLASS_NAME, String.format("Current Connection state : ActiveNetwork = %s , ConnectionState = %s, ErrorCode = %s",
				(e.getActiveNetwork() == null)?"":e.getActiveNetwork(), connectionState, errorCode));
		return e;
	}

	/**
	 * Returns the list of networks excluded by the end user.
	 * @return
	 */

	@Override
	public List<String> getExcludedNetworks()
	{
		return ActivationState.getInstance(context).retrieveExclusiveNetworksEx();
	}

	/**
	 * Returns a copy of the networks from the latest scan.
	 * @return
	 */

	@Override
	public synchronized NetworkList getNetworks()
	{
		// Cloned under the instance lock so the caller's copy is independent of the loop's later
		// resets.
		return networkSnapshot.clone();
	}

	/**
	 * Returns the list of networks saved in the application as preferred
	 * @return
	 */

	@Override
	public List<String> getPreferredNetworks()
	{
		return ActivationState.getInstance(context).getPreferredNetworks();
	}

	/**
	 * Returns whether auto connect is enabled.
	 * @return
	 */

	@Override
	public boolean isAutoConnectEnabled()
	{
		// Read from DirectoryManager on each call; nothing is cached here.
		return DirectoryManager.getInstance(this.context).isAutoConnect();

	}

	@Override
	public boolean canRetryConnection()
	{
		return wifiManager.canRetryConnection();
	}

	/**
	 * Calling this method will ask the manager to start a connection procedure.
	 * The result will be reported via connection listeners.
	 * @param network
	 * @return False if the network is null or the connection could not be initiated.
	 */

	@Override
	public synchronized boolean connect(WifiNetwork network)
	{
		if (network == null)
		{
			Logger2.e(CLASS_NAME, "Cannot connect to null network!");
			return false;
		}

		// The record given by the caller is not used directly; a fresh one is looked up by SSID
		// and security below and receives the caller's credential, if any.
		Logger2.i(CLASS_NAME, "Connect called for " +  network.toString());

		app.wifi.manager.WifiNetwork n = networkInfoManager.getNetwork(network.getSsid(), network.getSecurity());
		if (network.getCredential() != null)
			n.setSMCCredential(network.getCredential());
		// Marks the connection as user-initiated for getConnectionType.
		connectionType = ConnectionMode.USER_CONN; // we initiate this connection
		// Reason -1 is broadcast before starting, as initiateConnection also does, replacing any
		// earlier no-connect reason.
		notifyNoConnectReason(-1);
		if(stateHandler != null){
			// Suspend auto connect
			stateHandler.suspendAutoConnect(true);
		}
		// User connects go straight to wifiManager without the QoeHandler interface check done in
		// initiateConnection, and with the managed QoE flag cleared.
		n.setManagedQoEFlag(false);

		return wifiManager.initiateConnection(ConnectionMode.USER_CONN, n);
	}

	/**
	 * Calling this method will ask manager to attempt to delete network.
	 * @param wifi
	 * @return False if network is null, has no ssid or security, or delete failed.
	 */
	@Override
	public synchronized boolean deleteNetworkKey(WifiNetwork wifi)
	{
		if (wifi == null)
		{
			Logger2.e(CLASS_NAME, "Cannot delete null network!");
			return false;
		}

		Logger2.i(CLASS_NAME, String.format("Delete network key called for : Ssid = %s , Security = %s", wifi.getSsid(), wifi.getSecurity()));

		// Records without an SSID or security cannot be looked up, so the call fails without
		// touching wifiManager.
		if(StringUtils.isNullOrEmpty(wifi.getSsid()) || StringUtils.isNullOrEmpty(wifi.getSecurity())){
			return false;
		}
		app.wifi.manager.WifiNetwork network = networkInfoManager.getNetwork(wifi.getSsid(), wifi.getSecurity());
		// The boolean returned by wifiManager.delete is passed straight back to the caller.
		boolean status = wifiManager.delete(network, true);
		Logger2.i(CLASS_NAME, "Delete network key returned " +  status);
		return status;
	}

	/**
	 * Calling this method will ask the manager to attempt to add & update network key
	 * @param wifi
	 * @return
	 */

	@Override
	public synchronized boolean updateNetworkKey(WifiNetwork wifi)
	{
		if (wifi == null)
		{
			Logger2.e(CLASS_NAME, "Cannot update null network!");
			return false;
		}
		Logger2.i(CLASS_NAME, String.format("Update network key called for : Ssid = %s , Security = %s", wifi.getSsid(), wifi.getSecurity()));

		if(StringUtils.isNullOrEmpty(wifi.getSsid()) || StringUtils.isNullOrEmpty(wifi.getSecurity())){
			return false;
		}

		app.wifi.manager.WifiNetwork n = networkInfoManager.getNetwork(wifi.getSsid(), wifi.getSecurity());
		// The key is copied onto the looked-up record before wifiManager saves it; the result is
		// returned unchanged.
		n.setPassword(wifi.getWifiKey());
		boolean status = wifiManager.updateNetworkKey(n);
		Logger2.i(CLASS_NAME,"Update network returned "+status);
		return status;

	}

	/**
	 * Calling this method will tell the manager to disconnect from any active network.
	 * @return
	 */
	public synchronized boolean disconnect(WifiNetwork network, boolean skipAutoConnectSuspend, Object extras)
	{
		// The network is used only for the null check and the log; wifiManager disconnects
		// whatever is active, using the SUSPEND action.
		if (network == null)
		{
			Logger2.e(CLASS_NAME, "Cannot disconnect from null network!");
			return false;
		}
		// Suspend auto connect for user initiated connect only
		if(!skipAutoConnectSuspend) {
			stateHandler.suspendAutoConnect(true);
		}
		Logger2.i(CLASS_NAME, "Disconnect called form internal " +  network.toString());
		wifiManager.disconnect(ConnectionAction.SUSPEND, skipAutoConnectSuspend, extras);

		return true;
	}

	public synchronized boolean disconnect(boolean skipAutoConnectSuspend, Object extras)
	{
		Logger2.i(CLASS_NAME, "Disconnect called");
		// Same as the overload above, without a target network to check.
		if(!skipAutoConnectSuspend) {
			stateHandler.suspendAutoConnect(true);
		}
		wifiManager.disconnect(ConnectionAction.SUSPEND, skipAutoConnectSuspend, extras);

		return true;
	}

	/**
	 * Calling this method will tell the manager to disconnect from any active network.
	 * @return
	 */

	@Override
	public synchronized boolean disconnect()
	{
		Logger2.i(CLASS_NAME, "Disconnect called");
		// Always suspends auto connect and uses the DISABLE action, passing false and the integer
		// 1 to wifiManager.
		stateHandler.suspendAutoConnect(true);
		wifiManager.disconnect(ConnectionAction.DISABLE, false, 1);
		return true;
	}

	/**
	 * Resets the captcha polling time.
	 */

	@Override
	public synchronized void resetCaptchaPollingTime()
	{
		connection.ConnectionManager.getInstance(context).resetPollTime();
	}

	/**
	 * Retries the connection with the given connection mode.
	 * @param mode
	 * @return False if the connection can't be retried.
	 */

	@Override
	public synchronized boolean retryConnection(int mode)
	{
		Logger2.i(CLASS_NAME, "called retryConnection, connectionMode=", mode);
		// Retry is refused unless wifiManager reports it possible; the int mode is mapped with
		// ErrorCodeMapper.connModeFromCode.
		if(wifiManager.canRetryConnection()){
			return wifiManager.retryConnection(ErrorCodeMapper.connModeFromCode(mode));
		}
		Logger2.i(CLASS_NAME, "Cannot retry connection. Retry connection will only work if network is in an Associated state or behind a Walled garden");
		return false;
	}

	/**
	 * Add a network to preferred networks as set by end user
	 * @param ssid
	 */

	@Override
	public void addPreferredNetwork(String ssid)
	{
		// The SSID is persisted first so the list broadcast by notifyPreferredNetworksChange
		// already contains it.
		ActivationState.getInstance(context).appendPreferredNetwork(ssid);
		notifyPreferredNetworksChange(ssid, true);
	}


	/**
	 * Exclude a network based on user input
	 * @param ssid
	 */

	@Override
	public void excludeNetwork(String ssid)
	{
		// After persisting the exclusion and notifying, any saved configuration for the SSID is
		// deleted so the device does not join it.
		ActivationState.getInstance(context).appendExclusiveNetworkEx(ssid);
		notifyExcludedNetworksChange(ssid, true);
		HashMap<String, app.wifi.manager.WifiNetwork> eapNetworks = ProfileDatabase.getInstance(context).getEAPNetworks();
		// SSIDs found in the profile database's EAP map are deleted as EAP records, using the same
		// security string as the other EAP deletions; the tracked EAP list entry goes only if the
		// delete succeeds.
		if((eapNetworks != null) && eapNetworks.containsKey(ssid)){
			// If the excluded network is an eap network, delete its EAP config.
			app.wifi.manager.WifiNetwork network = new app.wifi.manager.WifiNetwork(ssid, true, "2048", null);
			if(wifiManager.delete(network, true)){
				ActivationState.getInstance(context).deleteEAPNetwork(ssid);
			}
		}else{
			// We will delete even open network.
			app.wifi.manager.WifiNetwork network = new app.wifi.manager.WifiNetwork(ssid, true, "Open", null);
			// The return value is ignored here, so a failed delete of the open record is not
			// reported.
			wifiManager.delete(network, true);
		}
	}

	/**
	 * Remove a network from exclusion list
	 * @param ssid
	 */

	@Override
	public void removeNetworkFromExcluded(String ssid)
	{
		// Only the persisted list and listeners change; configurations deleted by excludeNetwork
		// are not restored.
		ActivationState.getInstance(context).deleteExclusiveNetworksEx(ssid);
		notifyExcludedNetworksChange(ssid, false);
	}

	/**
	 * Remove a network from the list of preferred networks
	 * @param ssid
	 */

	@Override
	public void removePreferredNetwork(String ssid)
	{
		ActivationState.getInstance(context).deletePreferredNetwork(ssid);
		notifyPreferredNetworksChange(ssid, false);
	}

	/**
	 * Set the terms and conditions status; if not accepted, the network is disconnected.
	 * @param _tncaccepted
	 */
	@Override
	public void setTncAccepted(boolean _tncaccepted)
	{
		Logger2.i(CLASS_NAME, "User has accepted T&C : ", _tncaccepted);
		// Acceptance is passed to wifiManager; refusal disconnects with DISABLE and does not call
		// stateHandler.suspendAutoConnect, unlike disconnect().
		if(_tncaccepted){
			wifiManager.setNetworkTCAcceptance();
		}else{
            wifiManager.disconnect(ConnectionAction.DISABLE, true, null);
        }
	}

	/**
	 * Handle to scan for networks
	 */

	@Override
	public synchronized void startScanForNetworks()
	{
		Logger2.i(CLASS_NAME, "Network scan initiated!");
		NetworkCollectionManager.getInstance(context).getActiveNetwork();
		// Results are not returned here; they arrive later as OMAvailableNetworksEvent and reach
		// listeners through onAvailableNetworks.
		EventBus.getInstance().broadcast(new OMActiveWiFiScanRequestEvent(0L));


	}

	public synchronized boolean switchNetwork(ConnectionAction action, Object extra)
	{
		Logger2.i(CLASS_NAME, "Switch from current network called");
		// Always reports true; the outcome of the switch is not checked.
		wifiManager.switchNetwork(action, extra);
		return true;
	}

	/**
	 * Test Connectivity on connected network
	 */
	@Override
	public synchronized void testConnectivity()
	{
		wifiManager.testConnectivity();
	}

	//---------------------------------------------------------------------------------------------
	// App provisioning listener connect
	//---------------------------------------------------------------------------------------------

	@Override
	public void onProvisionCallback(OMProvisionEvent omProvisionEvent){
		ProvisionManager.ProvisionState  state = omProvisionEvent.getOperationState();
		ProvisionManager.ProvisionResult result = omProvisionEvent.getResult();

		// Only a completed provisioning with SUCCESS does anything; other states and results are
		// ignored.
		if(state == ProvisionManager.ProvisionState.PROVISION_COMPLETED  &&  result == ProvisionManager.ProvisionResult.SUCCESS){
			if(!suspended){
				// A resource flag decides whether non-broadcast networks from the profile database
				// are saved first.
				if(context.getResources().getBoolean(AppResources.save_nb_networks)){
					// Save non-broadcast networks
					saveNonBroadcastNetworks();
				}
				// Profiles are deployed only with auto connect on and usable credentials; with
				// auto connect off, any deployed EAP and Passpoint profiles are removed.
				if(isAutoConnectEnabled()) {
					if(hasValidCredentials()){
						applyEapAutoConnect();
						applyPasspointProfiles();
					} else {
						Logger2.i(CLASS_NAME, "Non-aca user and credential are not verified");
					}
				} else {
					// Remove the profiles
					Logger2.i(CLASS_NAME, "autoconnect not enabled");
					removeEapProfiles();
					removePasspointProfiles();

				}
				// Remove stale EAP network configurations
				removeStaleEapNetworks();
				// Runs after profile deployment, so the stale sweep sees the EAP entries that
				// applyEapAutoConnect just recorded.
				this.controller = SmartConnectController.getInstance(context, this);
				// An existing QoeHandler is released before replacement, so repeated provisioning
				// leaves one live handler, which is then registered with wifiManager.
				if(qoeHandler != null)
					qoeHandler.release();
				this.qoeHandler = new QoeHandler(context, this);
				// Within this class, auto connect is started only here, so it does not run before
				// the first successful provisioning.
				stateHandler.startAutoConnect();
				wifiManager.registerQoEHandler(qoeHandler);
                wifiManager.registerConnectionSwitchHandler(qoeHandler);
				// Guarded by provisionSubscribed so repeated provisioning does not subscribe
				// duplicate handlers.
				if(!provisionSubscribed) {
					provisionSubscribed = true;
				// Register for Aca suspended event
				EventBus.getInstance().subscribe(OMAcaSuspendedEvent.class, new AcaSuspendedSubscriber());
				EventBus.getInstance().subscribe(OMRequestAcaReissueEvent.class, new AcaReissueSubscriber());
				// Register for account change event
				EventBus.getInstance().subscribe(OMAccountChangeEvent.class, new AccountChangeSubscriber());
				EventBus.getInstance().subscribe(OMAuthCheckedEvent.class, new AuthCheckedSubscriber());
				EventBus.getInstance().subscribe(ACADeviceRegistrationChangedEvent.class, new DeviceRegistrationSubscriber());
				EventBus.getInstance().subscribe(OMAcaStateChangeEvent.class, new AcaStateSubscriber());
				}
				// Pushes the current connection to ConnectionListeners now that setup is done.
				notifyCurrentConnection();
			}else{
				// Application is in suspended state, Remove eap networks
				removeEapProfiles();
				// Remove passpoint profiles
				removePasspointProfiles();
			}
		}

	} //onProvisionCallback


	//---------------------------------------------------------------------------------------------
	// Suspend / resume
	//---------------------------------------------------------------------------------------------

	public void onSuspendState()
	{
		// The flag makes repeated calls a no-op. Auto connect and the managers are stopped first,
		// then the QoeHandler is released and both profile kinds are removed.
		if(!suspended) {
			suspended = true;
			stateHandler.stopAutoConnect();
			wifiManager.onSuspendState();
			networkInfoManager.onSuspendState();
			if(controller != null)
				controller.onSuspendState();
			if(qoeHandler != null) {
				qoeHandler.release();
				qoeHandler = null;
			}
			// Remove EAP networks
			removeEapProfiles();
			// Remove passpoint profiles
			removePasspointProfiles();
		}
	}

	public void onResumeState()
	{
		// Clears the flag and resumes the managers and controller. It does not start auto connect,
		// create a QoeHandler or deploy profiles; in this class those happen in
		// onProvisionCallback.
		suspended = false;
		wifiManager.onResumeState();
		networkInfoManager.onResumeState();
		if(controller != null)
			controller.onResumeState();
	}

	//---------------------------------------------------------------------------------------------
	// Unified event processing

	@Override
	protected void onEvent(EventLoop.Event event)
	{
		// Runs on the loop for each posted event; event types not listed here are ignored.
		if (event instanceof ConnectionEvent)
		{
			onConnectionEvent((ConnectionEvent)event);
		}
		else if (event instanceof AvailableNetworksEvent)
		{
			onAvailableNetworks((AvailableNetworksEvent)event);
		}
		else if (event instanceof WifiStateChangedEvent)
		{
			onWifiStateChanged((WifiStateChangedEvent)event);
		}
		else if (event instanceof RssiChangedEvent)
			onRssiChanged((RssiChangedEvent)event);
	}



	@Override
	public boolean hasSavedWifiConfigurations(String src, String ext)
	{
		// True when wifiManager finds a saved configuration for the two arguments.
		return wifiManager.findWifiConfiguration(src, ext) != null;
	}

	// Whether the stored credentials may be used to deploy network profiles
	private boolean hasValidCredentials() {
		// Decides whether profiles may be deployed. No stored credentials gives false;
		// auto-assigned gives true; otherwise an auth result of AUTHENTICATED gives true, any
		// other non-empty result false, and an empty result true only when DirectoryManager has
		// credential checking enabled.
		boolean status = false;
		if(CredentialUtils.areCredentialsSet(context)) {
			ActiveProfileManager apm = ActiveProfileManager.getInstance(context);
			if(apm.isAutoAssignedCredentials()) {
				Logger2.i(CLASS_NAME, "auto assigned credentials");
				status = true;
			} else {
				String result = apm.getAuthCheckResult();
				if(!StringUtils.isNullOrEmpty(result)) {
					if(result.equals("AUTHENTICATED")) {
						Logger2.i(CLASS_NAME, "non-aca credentials authenticated");
						status = true;
					} else {
						status = false;
						Logger2.i(CLASS_NAME, "non-aca credentials unresolved");
					}
				} else {
					if(DirectoryManager.getInstance(context).isCheckCredEnabled()) {
						// Web wizard activation with credential check enabled
						status = true;
						Logger2.i(CLASS_NAME, "web wizard non-aca activation, check credentials enabled");
					}
				}
			}
		} else
			Logger2.i(CLASS_NAME, "credentials empty");
		return status;
	}

	/**
	 * Walks the SSIDs this app recorded as EAP-configured and deletes those it no longer should
	 * own; an entry leaves the record only after its delete succeeds, so a failed delete is tried
	 * again next time.
	 */
	private void removeStaleEapNetworks() {
		// Get list of eap configured networks
		List<String> eapConfigured = ActivationState.getInstance(context).getEAPNetworks();
		// Get list of eap networks from ProfileDatabase
		HashMap<String, app.wifi.manager.WifiNetwork> eapNetwork = ProfileDatabase.getInstance(context).getEAPNetworks();
		for(String ssid : eapConfigured){
			// Remove stale eap networks
			if ((eapNetwork != null)  && eapNetwork.containsKey(ssid)) {
				app.wifi.manager.WifiNetwork wifiNetwork = eapNetwork.get(ssid);
				// The directory record and CM policy are loaded first, in the same order
				// applyEapAutoConnect uses, before isIpassIdentifiedNetwork is evaluated.
				wifiNetwork.loadDirectoryRecord(context, false);
				int policy = DirectoryManager.getInstance(context).getCMPolicy(wifiNetwork.ssid);
				wifiNetwork.setCmPolicy(policy);
				// Networks that pass the check keep their configuration; all others in the
				// database are deleted.
				if(!wifiNetwork.isIpassIdentifiedNetwork()){
					if(wifiManager.delete(wifiNetwork, true)){
						// Remove from list
						ActivationState.getInstance(context).deleteEAPNetwork(wifiNetwork.ssid);
					}
				}
			} else {
			    // Network is not in the profile database, delete its EAP configuration
				app.wifi.manager.WifiNetwork wifiNetwork = new app.wifi.manager.WifiNetwork(ssid, true, "2048", null);
				if(wifiManager.delete(wifiNetwork, true)){
					// Remove from list
					ActivationState.getInstance(context).deleteEAPNetwork(ssid);
				}
			}

		}

	}

	private void saveNonBroadcastNetworks() {
		// Does nothing when the database returns null.
		List<ProfileDatabase.NonBroadcastNetwork> nonBroadcastList = ProfileDatabase.getInstance(context).getNonBroadcastNetworks();
		if(nonBroadcastList != null) {
			for (int i = 0; i < nonBroadcastList.size(); i++) {
				ProfileDatabase.NonBroadcastNetwork nonBroadcast = nonBroadcastList.get(i);
				// Database security values are converted to the form networkInfoManager uses
				// before the lookup; the save result is ignored.
				String encryption = app.wifi.manager.WifiNetwork.ipass2AndroidWifiEncryption(nonBroadcast.getSecurity());
				app.wifi.manager.WifiNetwork wifinetwork = networkInfoManager.getNetwork(nonBroadcast.getSSID(), encryption);
				wifiManager.saveNetwork(wifinetwork);
			}
		}
	}

	/**
	 * Deploys an EAP configuration for each profile-database network that passes the version, auto
	 * connect and directory checks, and records saved SSIDs so removeEapProfiles and
	 * removeStaleEapNetworks can find them later.
	 */
	private void applyEapAutoConnect() {
		// Networks from profile database
		HashMap<String, app.wifi.manager.WifiNetwork> eapNetwork = ProfileDatabase.getInstance(context).getEAPNetworks();
		if((eapNetwork == null)  || eapNetwork.isEmpty()){
			return;
		}
		Iterator<Map.Entry<String, app.wifi.manager.WifiNetwork>> entries = eapNetwork.entrySet().iterator();
		while (entries.hasNext()) {
			Map.Entry<String, app.wifi.manager.WifiNetwork> entry = entries.next();
			app.wifi.manager.WifiNetwork wifiNetwork = entry.getValue();
			wifiNetwork.loadDirectoryRecord(context, false);
			int policy = DirectoryManager.getInstance(context).getCMPolicy(wifiNetwork.ssid);
			wifiNetwork.setCmPolicy(policy);
			// If SDK version is less than 26 and network is broadcast, we skip.
			if(DeviceUtils.getAndroidSdkVersion() < Build.VERSION_CODES.O && !wifiNetwork.nonBroadcast){
				Logger2.i(CLASS_NAME, "Device is running lower version and network is broadcast network", wifiNetwork.getSSID());
				continue;
			}
			// Both the network's own flag and any directory setting must allow auto connect;
			// networks failing isIpassIdentifiedNetwork are only logged.
			if(wifiNetwork.isAutoConnectable() && isNetworkAutoConnectable(wifiNetwork)){
				if(wifiNetwork.isIpassIdentifiedNetwork()) {
					// Retrieve credentials
					Credentials credentials = wifiManager.getCredentials(wifiNetwork);
					NaiCredentialBuilder builder = wifiNetwork.getCurrentAuthRecord();
					wifiManager.getEAPSessionID(builder);
					// Set credentials to be assigned to network
					Credentials auth = resolveNetworkCredentials(wifiNetwork, credentials);
					boolean saveOnDevice = wifiManager.saveNetwork(wifiNetwork, auth);
					// Only SSIDs saved on the device are recorded; failed saves are not tracked
					// and so are never deleted by this class.
					if(saveOnDevice){
						ActivationState.getInstance(context).appendEAPNetwork(wifiNetwork.getSSID());
					}
				} else {
					Logger2.i(CLASS_NAME, "Auto connect is not enabled for network  ", wifiNetwork.getSSID());
				}
				
			}else{
				Logger2.i(CLASS_NAME, "Auto connect is not enabled for network  ", wifiNetwork.getSSID());
			}
		}

	}

	/**
	 * Deletes every recorded EAP SSID using the same security string as excludeNetwork; an SSID
	 * stays recorded if its delete fails.
	 */
	private void removeEapProfiles() {
		List<String> appNetworks = ActivationState.getInstance(context).getEAPNetworks();
		for (String network : appNetworks) {
			// Security is not relevant for this use case, we are anyway deleting EAP based network.
			app.wifi.manager.WifiNetwork wifinetwork = new app.wifi.manager.WifiNetwork(network, true, "2048", null);
			if(wifiManager.delete(wifinetwork, true)) {
				ActivationState.getInstance(context).deleteEAPNetwork(network);
			}
		}
	}

	/**
	 * Deploys Passpoint profiles for database entries that are auto-connectable, from Android O
	 * onward; each is saved under the product name that removePasspointProfiles uses.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void applyPasspointProfiles() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			Logger2.i(CLASS_NAME, "passpoint credentials can't be applied on this version");
			return;
		}
		List<PasspointNetwork> passpointNetworks = ProfileDatabase.getInstance(context).getPasspointEntries();
		if((passpointNetworks == null) || passpointNetworks.isEmpty()) {
			Logger2.i(CLASS_NAME, "passpoint entries list is empty");
			return;
		}
		// get friendly name
		String mFriendlyName = SdkUtil.getProductName(context);
		Iterator<PasspointNetwork> entries = passpointNetworks.iterator();
		while (entries.hasNext()) {
			PasspointNetwork nw = entries.next();
			nw.loadPasspointDirectoryRecord(context);
			// The directory check runs before the entry's own flag; both must allow auto connect.
			if(isProfileAutoConnectable(nw) && nw.isAutoConnectable()) {
				// Retrieve credentials
				Credentials credentials = wifiManager.getCredentials();
				NaiCredentialBuilder builder = nw.getCurrentAuthRecord();
				wifiManager.getEAPSessionID(builder);
				Credentials auth = resolveProfileCredentials(nw, credentials);
				Logger2.i(CLASS_NAME, "creating profile for ", nw.toString());
				boolean saveOnDevice = wifiManager.savePasspointNetwork(nw, auth, mFriendlyName);
				// A failed save is not logged or retried.
				if(saveOnDevice){
					Logger2.i(CLASS_NAME, "passpoint profile is deployed for", nw.toString());
				}
			} else {
				Logger2.i(CLASS_NAME, "autoconnect is not enabled for passpoint networks");

			}
		}
		
	}

	private void removePasspointProfiles() {
		// Removal is keyed by the same product name applyPasspointProfiles saves under, so one
		// call targets every profile this app deployed.
		String friendlyName = SdkUtil.getProductName(context);
		wifiManager.removePasspointConfiguration(friendlyName);
	}
	// If the directory defines auto connect, use the directory status
	private boolean isNetworkAutoConnectable(app.wifi.manager.WifiNetwork network) {
		// When the directory says nothing about auto connect, the network is allowed.
		if(DirectoryManager.getInstance(context).isDirAutoConnectDefined(network)) {
			return DirectoryManager.getInstance(context).isAutoConnectEnabledinDir(network.getDirID());
		}
		return true;
	}
	// If the directory defines auto connect, use the directory status
	private boolean isProfileAutoConnectable(PasspointNetwork nw) {
		if(DirectoryManager.getInstance(context).isDirAutoConnectDefined(nw))
			return DirectoryManager.getInstance(context).isAutoConnectEnabledinDir(nw.getDirID());
		return true;
	}

	/**
	 * Asks wifiManager to fill authMap with values built from the auth record, session ID and
	 * ISEEL settings. The NAI entry becomes the inner EAP identity; the PASSWORD entry replaces
	 * the password unless the credentials came from the API. For example, prefix, username and
	 * domain are kept and only the password is swapped.
	 */
	private Credentials resolveProfileCredentials(PasspointNetwork network, Credentials credentials){
		NaiCredentialBuilder builder = network.getCurrentAuthRecord();
		String sessionId = wifiManager.getCurrentSessionId();
		String iseelAlgorithm = wifiManager.getISEELAlgorithm();
		String iseelkeyVersion = wifiManager.getISEELKeyVersion();
		String iseelPublicKey = wifiManager.getISEELPublicKey();
		HashMap<String,String> authMap = new HashMap<String, String>();
		wifiManager.getAuthCreds(builder, sessionId, credentials, authMap, iseelPublicKey, iseelkeyVersion,iseelAlgorithm);
		// Load the eap inner identity and password from the map
		String eapIdentity = authMap.get("NAI");
		String password = authMap.get("PASSWORD");
		// if SMC Credentials are from API values should not be changed
		if(!credentials.isCredentialsFromAPI()){
			// The copy is created with the API flag false, so it is never treated as API-supplied
			// afterwards.
			credentials = new Credentials(credentials.getCustomerPrefix(),credentials.getUsername(), password, credentials.getDomain(), false);

		}else{
			Logger2.i(CLASS_NAME, "credentials assigned from API, not creating new one");

		}
		network.setEapInnerIdenity(eapIdentity);
		return credentials;
	}

	/**
	 * Works like resolveProfileCredentials, and also sets the outer EAP identity from the
	 * OUTER_NAI entry of the filled map.
	 */
	private Credentials resolveNetworkCredentials(app.wifi.manager.WifiNetwork network, Credentials credentials){
		NaiCredentialBuilder builder = network.getCurrentAuthRecord();
		String sessionId = wifiManager.getCurrentSessionId();
		String iseelAlgorithm = wifiManager.getISEELAlgorithm();
		String iseelkeyVersion = wifiManager.getISEELKeyVersion();
		String iseelPublicKey = wifiManager.getISEELPublicKey();
		HashMap<String,String> authMap = new HashMap<String, String>();
		wifiManager.getAuthCreds(builder, sessionId, credentials, authMap, iseelPublicKey, iseelkeyVersion,iseelAlgorithm);
		// Load the eap identities and password from the map
		String eapIdentity = authMap.get("NAI");
		String password = authMap.get("PASSWORD");
		String outerEapIdentity = authMap.get("OUTER_NAI");
		// if SMC Credentials are from API values should not be changed
		if(!credentials.isCredentialsFromAPI()){
			// Prefix, username and domain are carried over; only the password comes from the map.
			credentials = new Credentials(credentials.getCustomerPrefix(),credentials.getUsername(), password, credentials.getDomain(), false);

		}else{
			Logger2.i(CLASS_NAME, "credentials assigned from API, not creating new one");

		}
		network.setEapInnerIdenity(eapIdentity);
		network.setEapOuterIdenity(outerEapIdentity);
		return credentials;
	}

	private void subscribeEvents()
	{
		EventBus eventBus = EventBus.getInstance();
		// Subscribes the four field-held subscribers whose events are processed on the loop.
		eventBus.subscribe(OMConnectionProgressEvent.class, connectionProgressSubscriber);
		eventBus.subscribe(OMAvailableNetworksEvent.class, availableNetworksSubscriber);
		eventBus.subscribe(OMWiFiStateChangeEvent.class, wifiStateSubscriber);
		eventBus.subscribe(OMWiFiRssiEvent.class, rssiSubscriber);
	}

	private void notifyCurrentConnection()
	{
		// An active Wi-Fi connection is reported with its own status, mode, code and extras.
		// Otherwise a connected MDS network is reported as CONNECTED with UNINITIALIZED mode and
		// code -1. sendUpdate is false in both cases, so status listeners are not notified.
		if(wifiManager.isWifiActive()){
			ActiveNetworkInfo info = NetworkCollectionManager.getInstance(context).getActiveNetworkInfo();
			if(info != null && info.getNetwork() != null){
				updateConnectionState(info.getNetwork(), info.getNetwork().getConnectionStatus(),
						info.getConnectionMode(), info.getStatusCode(), info.getExtras(), false);
			}
		}else if(MdsConnectionHelper.isMdsConnected(context)){
			MdsNetworkInfo mdsNetwork = NetworkCollectionManager.getInstance(context).getMdsNetwork();
			if(mdsNetwork != null)
				updateConnectionState(mdsNetwork, ConnectionStatus.CONNECTED, ConnectionMode.UNINITIALIZED, -1, null, false);
		}
	}

	boolean isConnectingPhase()
	{
		// True while Wi-Fi is active or in its pre-connect phase; connectIfIdle refuses to start a
		// connection in that case.
		return wifiManager.isWifiActive() || wifiManager.isPreConnectPhase();
	}

	//---------------------------------------------------------------------------------------------

	private void onConnectionEvent(ConnectionEvent event)
	{
		// Updates arriving from the bus notify status listeners, unlike the refreshes from
		// notifyCurrentConnection.
		updateConnectionState(event.network, event.status, event.mode, event.statusCode, event.extras, true); // SMC Callback
	}

	private void onAvailableNetworks(AvailableNetworksEvent inVevent)
	{
		// The snapshot is reused: it is cleared, then filled with the active network and the cold
		// network list.
		networkSnapshot.reset();
		NetworkCollection collection = inVevent.networkList;
		ActiveNetworkInfo activeNetworkInfo = collection.getActiveNetworkInfo();
		WifiNetwork activeWifiNetwork = null;
		if(activeNetworkInfo != null){
			app.wifi.manager.WifiNetwork wifinetwork = activeNetworkInfo.getNetwork() ;
			if(wifinetwork != null){
				activeWifiNetwork = new WifiNetwork(wifinetwork);
			}
		}
		networkSnapshot.setActiveNetwork(activeWifiNetwork);
		// Store currently available networks in snapshot
		ArrayList<app.wifi.manager.WifiNetwork> wifiNetwokrs = collection.getColdNetworks();
		ArrayList<WifiNetwork> listNetworks = new ArrayList<WifiNetwork>();
		if(wifiNetwokrs != null){
			// Null entries are skipped; each remaining record is wrapped in a new WifiNetwork.
			for(app.wifi.manager.WifiNetwork wn : wifiNetwokrs){
				if(wn != null)
					listNetworks.add(new WifiNetwork(wn));
			}
		}
		networkSnapshot.setNetworkList(listNetworks);
		// From Android M, a missing location permission sets error 1 and otherwise a disabled
		// location provider sets error 2, so the permission error wins when both apply.
		if(DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.M) { // Android M needs location to be on to see network
			if(!LocationPermissionChecker.getInstance(context).hasLocationPermission()) {
				// 1 = location permission required
				networkSnapshot.setErrorCode(1);
			} else if(!ProviderUtils.isAnyProviderEnabled(context)) {
				// 2 = location service off
				networkSnapshot.setErrorCode(2);
			}
		}
		// Listeners receive a clone, so later resets of networkSnapshot do not change what they
		// hold.
		notifyNetworks(networkSnapshot.clone(), ErrorCodeMapper.eventCode(inVevent.updateType));

	}

	private void onWifiStateChanged(WifiStateChangedEvent event)
	{
		// Stored before notifying, so notifiers reading the manager see the new state.
		wifiState = event.currentWifiState;
		Logger2.i(CLASS_NAME, String.format("Wifi State Change update : CurrentWifiState = %s", ErrorCodeMapper.wifiStateName(wifiState)));
		synchronized (wifiStateListeners)
		{
			for (WifiStateListener listener : wifiStateListeners.keySet())
			{
				Handler handler = wifiStateListeners.get(listener);
				if (handler == null)
					handler = mainHandler;
				// One notifier per listener, posted to that listener's Handler or the main one.
				handler.post(new RadioStateNotifier(this, listener));
			}
		}
	}

	private void onRssiChanged(RssiChangedEvent event)
	{
		int levels = event.rssi;
		// Convert RSSI to signal levels
		levels = wifiManager.getSignalLevel(event.rssi);
		synchronized (signalLevelListeners)
		{
			for (SignalLevelListener listener : signalLevelListeners.keySet())
			{
				Handler handler = signalLevelListeners.get(listener);
				if (handler == null)
					handler = mainHandler;
				handler.post(new SignalLevelNotifier(this, listener, levels));
			}
		}
	}

	/**
	 * Updates the connection state
	 * Processes the connection callback for both WiFi and MDS connections.
	 * @param network - connection record which can be either WiFi network or mds network
	 * @param status - Connection status
	 * @param mode - User initiated and auto connect
	 * @param code - error code
	 * @param extras - Objects associated with the connection
	 */

	synchronized private void updateConnectionState(ConnectionRecord network, ConnectionStatus status, ConnectionMode mode, int code, Object extras, boolean sendUpdate)
	{
		// Rebuilds activeNetwork from the record, fills in the SSID where the platform hides it,
		// maps status, mode and code through ErrorCodeMapper, then notifies status listeners (if
		// sendUpdate) and connection listeners.
		if (network == null)
		{
			Logger2.e(CLASS_NAME, "Network is null!");
			return;
		}
		if (network instanceof MdsNetworkInfo)
		{
			activeNetwork = new MdsNetwork((MdsNetworkInfo) network);
		}else if(network instanceof app.wifi.manager.WifiNetwork)
		{
			activeNetwork = new WifiNetwork((app.wifi.manager.WifiNetwork)network);
			WifiNetwork wifiNetwork = (WifiNetwork) activeNetwork;
			// On Android P and above the ssid is only available with location permission.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && (StringUtils.isNullOrEmpty(wifiNetwork.getSsid()) || wifiNetwork.getSsid().equals("<unknown ssid>"))) {
				if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					connection.ConnectionManager cm = connection.ConnectionManager.getInstance(context);
					WifiConnectionInfo info = cm.getWifiConnectionInfo();
					if(info != null){
						String bssid = info.getBssid();
						String ssid = info.getSSID();
						wifiNetwork.setBssid(bssid);
						ssid = app.wifi.manager.WifiNetwork.stripSsidQuotes(ssid);
						wifiNetwork.setSsid(ssid);
						((app.wifi.manager.WifiNetwork)network).setSsid(ssid);
						((app.wifi.manager.WifiNetwork)network).setBssid(bssid);
						cm.assessNetwork((app.wifi.manager.WifiNetwork)network);
					}
				}else {
					// Without the permission the copy gets the placeholder, so an empty SSID is
					// also replaced by it.
					wifiNetwork.setSsid("<unknown ssid>");
				}
			}
		}

		int state = ErrorCodeMapper.statusCode(status);
		// Mode and extras are stored even when the status maps to -1.
		connectionMode = ErrorCodeMapper.connTypeCode(mode);
		connectionExtra = extras;
		// Listeners receive this clone; later changes to activeNetwork do not reach them.
		BaseNetwork network2 = cloneNetwork(activeNetwork);
		// A status mapping to -1 leaves connectionState and errorCode unchanged and sends no
		// status notification.
		if (state != -1)
		{
			errorCode = ErrorCodeMapper.reasonCode(state, code, extras);
			connectionState = state;
			// 111 = captive portal connected
			if ((state == 111) && (network2 instanceof WifiNetwork))
			{
				// Code 111 stamps the current time on the clone sent to listeners, not on the
				// cached activeNetwork.
				WifiNetwork w = (WifiNetwork)network2;
				w.setTimestamp(System.currentTimeMillis());
			}
			// Stays 0 unless the extras object is a QoeAction, in which case its action code is
			// forwarded.
			int earlyNotification = 0;
			if(connectionExtra != null){
				if(connectionExtra instanceof QoeAction){
					earlyNotification = ((QoeAction)connectionExtra).getQoeActionCode();
				}
			}
			if (sendUpdate)
				notifyConnectionStatus(connectionState, errorCode, network2, connectionMode, earlyNotification, connectionExtra);		
		}
		// Reads connectionState, which keeps its previous value when the new status mapped to -1,
		// so connection listeners may be told again about the earlier state.
		if (ErrorCodeMapper.isConnectedCode(connectionState) || ErrorCodeMapper.isDisconnectedCode(connectionState))
			notifyConnectionAvailable(ErrorCodeMapper.isConnectedCode(connectionState), network2);

		// Cleared after the notifications, so listeners have already received the last network's
		// clone.
		if (status == ConnectionStatus.DISCONNECTED)
		{
			activeNetwork = null;
		}
	}

	//---------------------------------------------------------------------------------------------
	// Convenience methods

	private void notifyConnectionAvailable(boolean available, BaseNetwork network)
	{
		// Each connection listener gets its own notifier, posted to its Handler or the main one.
		Logger2.i(CLASS_NAME, String.format("Connection Available = %s, Network = %s", available, (network == null)?"":network.toString()));
		synchronized (connectionListeners)
		{
			for (ConnectionListener listener : connectionListeners.keySet())
			{
				Handler handler = connectionListeners.get(listener);
				if (handler == null)
					handler = mainHandler;
				handler.post(new ConnectionNotifier(this, listener, available, network));
			}
		}
	}

	private void notifyConnectionStatus(int state, int statusCode, BaseNetwork network, int connMode, int earlyNotificationStatus, Object extras)
	{
		Logger2.i(CLASS_NAME, "Connection status update : ConnectionState = ", state, " ConnectionStatusCode = ", statusCode, " CurrentNetwork = ", (network == null)?"": network.toString(), " ConnectionMode = ", connMode);
		// Iterated under the map's lock so concurrent registration cannot change the map mid-loop.
		synchronized (statusListeners)
		{
			for (ConnectionStatusListener listener : statusListeners.keySet())
			{
				Handler handler = statusListeners.get(listener);
				if (handler == null)
					handler = mainHandler;
				handler.post(new ConnectionStatusNotifier(this, listener, state, statusCode, network, connMode, earlyNotificationStatus, extras));
			}
		}
	}

	void notifyQualityUpdate(ConnectionQuality connectionQuality)
	{
		// Used for latency-only speed-test results.
		synchronized (qualityListeners)
		{
			for (ConnectionQualityListener listener : qualityListeners.keySet())
			{
				Handler handler = qualityListeners.get(listener);
				if (handler == null)
					handler = mainHandler;
				handler.post(new ConnectionQualityNotifier(this, listener, connectionQuality));
			}
		}
	}

	void notifyQualityUpdateStats(TestStats testStats)
	{
		// Used for all other speed-test modes; each listener gets a SessionQualityNotifier.
		synchronized (qualityListeners)
		{
			for (ConnectionQualityListener listener : qualityListeners.keySet())
			{
				Handler handler = qualityListeners.get(listener);
				if (handler == null)
					handler = mainHandler;
				handler.post(new SessionQualityNotifier(this, listener, testStats));
			}
		}
	}
	synchronized boolean connectIfIdle(ConnectionMode type, app.wifi.manager.WifiNetwork network)
	{
		// Refuses when already connected, broadcasting reason 14, and when in the connecting
		// phase, broadcasting -1; only an idle manager proceeds to initiateConnection.
		if(isWifiConnected()){
			Logger2.d(CLASS_NAME, "Already connected, connection to this network can't be initiated");
			// 14 = already connected
			notifyNoConnectReason(14);
			return false;
		}
		if(isConnectingPhase()){
			Logger2.d(CLASS_NAME, "In connecting phase, connection to this network can't be initiated");
			notifyNoConnectReason(-1);
			return false;
		}
		return initiateConnection(type, network);
	}

	synchronized boolean initiateConnection(ConnectionMode type, app.wifi.manager.WifiNetwork network)
	{
		// When QoeHandler reports the active interface busy, reason 3 is stored on the network and
		// broadcast, and no connection is attempted.
		if(!qoeHandler.checkActiveInterfaceFreeOrNot()){
			Logger2.i(CLASS_NAME, "Active interface in use, will not auto-connect now");
			// 3 = active interface in use
			network.setNoConnectReason(3);
			notifyNoConnectReason(3);
			return false;
		} else {
			// connectionType is set only when a connection is actually attempted.
			this.connectionType = type;
			notifyNoConnectReason(-1);
			Logger2.i(CLASS_NAME, String.format("InitiateConnection to network %s", network.getSSID()));
			return wifiManager.initiateConnection(type, network);
		}
	}

	void notifyNoConnectReason(int reason){
		Logger2.i(CLASS_NAME, String.format("NoConnectReasonConstant status %d", reason));
		// The reason travels in an OMNetworksProcessedEvent together with the current network list
		// from stateHandler.
		OMNetworksProcessedEvent event = new OMNetworksProcessedEvent(stateHandler.getNetworkList(), reason);
		EventBus.getInstance().broadcast(event);
	}

	private void notifyPreferredNetworksChange(String ssid, boolean status)
	{
		Logger2.d(CLASS_NAME, "notifyPreferredNetworksChange");
		// Two events go out: one for the changed SSID and one with the full list re-read from
		// ActivationState after the change was persisted.
		EventBus eventBus = EventBus.getInstance();
		// Notify for network change
		eventBus.broadcast(new OMPreferredNetworkEvent(ssid, status));
		// Notify for list change
		List<String> preferredList = ActivationState.getInstance(context).getPreferredNetworks();
		eventBus.broadcast(new OMPreferredNetworksEvent(preferredList));

	}

	private void notifyExcludedNetworksChange(String ssid, boolean status)
	{
		Logger2.d(CLASS_NAME, "notifyExcludeNetworksChange");
		// Mirrors notifyPreferredNetworksChange for the exclusion list.
		EventBus eventBus = EventBus.getInstance();
		// Notify for Network change
		eventBus.broadcast(new OMWiFiNetworkExclusiveChangeEvent(ssid, status));
		// Notify for List change
		List<String> exclusiveList = ActivationState.getInstance(context).retrieveExclusiveNetworksEx();
		eventBus.broadcast(new OMManualNetworkChangeEvent(exclusiveList));
	}

	private void notifyNetworks(NetworkList networkList, int eventType)
	{
		// Every listener receives the same NetworkList instance, which was already cloned by
		// onAvailableNetworks.
		synchronized (networksListeners)
		{
			for (NetworksListener listener : networksListeners.keySet())
			{
				Handler handler = networksListeners.get(listener);
				if (handler == null)
					handler = mainHandler;
				handler.post(new NetworksAvailableNotifier(this, listener, networkList, eventType));
			}
		}
	}

	boolean isWifiConnected()
	{
		// Delegates to wifiManager; connectIfIdle uses it to refuse new connections.
		return wifiManager.isWifiConnected();
	}

	ConnectionMode getConnectionType(){
		// Reflects the mode of the last connection this manager started, not of connections
		// started elsewhere.
		return this.connectionType;
	}
}
