package app.autoconnect;

import android.content.Context;

import app.sdk.IntegerResources;
import connection.Credentials;
import app.core.connection.prompt.CredentialPromptInfo;
import app.device.CredentialUtils;
import app.sdk.device.DeviceServices;
import app.device.Logger2;
import app.sdk.events.AppEvent;
import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.event.EventListener;
import app.network.NetworkCollection;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.PreferenceProfile;
import app.wifi.core.PreferenceProfileManager;
import app.wifi.core.WifiOperationException;

import com.sollevel.events.OMAvailableNetworksEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMPreferenceProfileChangeEvent;
import com.sollevel.events.OMScreenEvent;
import com.sollevel.events.OMThemisProbeStarted;
import com.sollevel.events.wifi.OMWiFiStateChangeEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * NetworkProcessor.java - A helper class to process available network list.
 */
 class NetworkProcessor {
    /**
     * Starts at the creation time, so the "now < deadline" test in scan handling is false and auto
     * connect is not suspended at start.
     */
    private long autoConnectSuspendUntil = System.currentTimeMillis();

    private final ConnectionManager connectionManager;
    private final Context context;
    private boolean wifiEnabled;
    private final long userSuspendInterval;
    private final long disconnectLagInterval; // interval for disconnect lag
    private NetworkCollection networkList; // collection of available networks
    private WifiPoiHandler wifiPoiHandler;
    AutoConnector autoConnector;
    private PreferenceProfile activeProfile;
    private EventListener<AppEvent> attachedListener;

    private ConnectionManager.NetworksAvailableListener availableNetworksCallback;
    private AvailableNetworksListener availableNetworksListener;
    private ConnectionProgressListener connectionProgressListener;
    private ThemisProbeListener themisProbeListener;
    private WifiStateListener wifiStateListener;
    private ScreenEventListener screenEventListener;
    private ScreenStateHandler screenStateHandler;
    private PreferenceChangeListener preferenceChangeListener;
    /**
     * Starts true so that a DISCONNECTED event before any RECEIVED_IP never suspends auto connect.
     */
    private boolean notConnected = true;

    // This retain the current failure status during fail-over of last login attempt
    boolean credentialAutoConnectDisabled = false;

    /**
     * A manager or profile that is null leaves the previous activeProfile and POI handler in
     * place. Each reload with POI enabled replaces the handler with a new one.
     */
    private void reloadPrefernceProfile() {
        try {
            PreferenceProfileManager preferenceProfileManager = DeviceCheckFactory.getSMCPreferenceProfileManager();
            if (preferenceProfileManager != null) {
                // get the current active profile
                activeProfile = preferenceProfileManager.getActive();
                // set the motion flag only when motion tracking is enabled
                if (activeProfile != null) {
                    // The motion flag is pushed only when tracking is on. Otherwise the value set
                    // earlier is left as it was.
                    if (activeProfile.getIsMotionTrackingEnabled()) {
                        DeviceServices.setMovingConfigFlag(activeProfile.getMotionFlag());
                    }
                    if (activeProfile.getIsWiFiPOIEnable()) {
                        // A handler created by an earlier reload is kept when the new profile has
                        // POI turned off.
                        wifiPoiHandler = new WifiPoiHandler(context, connectionManager, this);
                    }
                }
            }
        } catch (WifiOperationException e) {
            Logger2.e("SMCNetworkProcessor", "Exception in PreferenceProfileChangeReceiver" + e.toString());
        }
    }

    /*---------------------------------------------------------------------------
     * Constructor
     */
    NetworkProcessor(Context context, ConnectionManager connectionManager) {
        // Save reference to context
        this.context = context;
        this.connectionManager = connectionManager;

        // The resources hold seconds and are converted to milliseconds here, e.g. 30 becomes
        // 30000.
        userSuspendInterval = this.context.getResources().getInteger(IntegerResources.autoconnect_user_suspend_interval) * 1000;
        disconnectLagInterval = this.context.getResources().getInteger(IntegerResources.autoconnect_disconnect_lag_interval) * 1000;

        availableNetworksListener = new AvailableNetworksListener();
        connectionProgressListener = new ConnectionProgressListener();
        themisProbeListener = new ThemisProbeListener();
        wifiStateListener = new WifiStateListener();
        screenEventListener = new ScreenEventListener();
        screenStateHandler = new ScreenStateHandler();
        preferenceChangeListener = new PreferenceChangeListener();

        // While null, every completed scan goes straight on to network selection.
        availableNetworksCallback = null;

        // Attached here so that attachedListener is non-null when stopAutoConnect detaches it.
        registerThemisListener();

        // Register for available network event
        EventBus.getInstance().subscribe(OMAvailableNetworksEvent.class, availableNetworksListener);
        // subscribe listener for connection progress
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, connectionProgressListener);

        // subscribe listener for WiFi state change
        EventBus.getInstance().subscribe(OMWiFiStateChangeEvent.class, wifiStateListener);

        // subscribe listener for screen state change
        EventBus.getInstance().subscribe(OMScreenEvent.class, screenEventListener);

        EventBus.getInstance().subscribe(OMThemisProbeStarted.class, themisProbeListener);

        // Whenever preference profile changed, trigger this event
        EventBus.getInstance().subscribe(OMPreferenceProfileChangeEvent.class, preferenceChangeListener);
    }

    /*---------------------------------------------------------------------------
     * Class:  AvailableNetworksListener
     * Method: onEvent
     * Description: Inherited callback which triggered when a new list of available networks are available.
     */
    private class AvailableNetworksListener extends EventSubscriber<OMAvailableNetworksEvent> {

        private void stopDetection() {
            DeviceServices.stopDetection(context);
        }

        private void rejectWithReason(int reason, boolean scanOff) {
            if (scanOff) {
                stopDetection();
            }

            connectionManager.notifyNoConnectReason(reason);
        }

        @Override
        public void onEvent(OMAvailableNetworksEvent event) {
            // Only a completed scan drives selection. Assessment updates are handled only while
            // auto connect is enabled in the directory settings.
            if (event.getUpdateType() == OMAvailableNetworksEvent.NetworkUpdateType.ScanCompleted) {
                networkList = event.getNetworkList();

                List<app.wifi.manager.WifiNetwork> scanResults = networkList != null ? networkList.getAllNetworks() : new ArrayList<app.wifi.manager.WifiNetwork>();
                if (availableNetworksCallback != null) {
                    //convert
                    ArrayList<WifiNetwork> networks = new ArrayList<>();
                    if (null != networkList) {
                        for (app.wifi.manager.WifiNetwork scanned : scanResults) {
                            if (null != scanned) {
                                networks.add(new WifiNetwork(scanned));
                            }
                        }
                    }

                    // True means the callback has taken this scan, so selection is skipped and no
                    // no-connect reason is reported.
                    if (availableNetworksCallback.onNetworksAvailable(networks)) {
                        return;
                    }
                }

                // The rejection checks run in a fixed order and the first match wins: not started
                // (15), POI reason, connecting (14), auto connect disabled (10), user suspension
                // (4). Each of these also stops detection.
                if (null == autoConnector) {
                    rejectWithReason(15, true);
                    Logger2.i("SMCNetworkProcessor", "SDK is not in Activated state, don't process networks for selection");
                    return;
                }

                if (wifiPoiHandler != null) {
                    // if there is connect reason from WiFiPOI handler.
                    int noConnectReason = wifiPoiHandler.selectNetworks(scanResults);
                    // For the POI handler, 0 means no objection. For the selector below, the
                    // no-objection value is -1.
                    if (noConnectReason != 0) {
                        Logger2.d("SMCNetworkProcessor", String.format("NoConnectReasonConstant from Network Selector = %d", noConnectReason));

                        rejectWithReason(noConnectReason, true);
                        return;
                    }
                }

                // Checked after POI selection so the POI handler still sees every scan while a
                // connection is in progress.
                if (connectionManager.isConnectingPhase()) {
                    Logger2.d("SMCNetworkProcessor", "Device is in connecting phase or already connected");

                    rejectWithReason(14, true);
                    return;
                }

                // Complete Processing without actually doing anything if AutoConnect is disabled.
                boolean isAutoconnect = DirectoryManager.getInstance(context).isAutoConnect();
                if (!isAutoconnect) {
                    Logger2.d("SMCNetworkProcessor", "AutoConnect is disabled, don't do any action for selecting the network");
                    rejectWithReason(10, true);
                    return;
                }

                // Re evaluate the auto connect suspend flag.
                boolean suspendFlag = System.currentTimeMillis() < autoConnectSuspendUntil;

                // if suspend flag is true we will complete the processing with out taking any action.
                if (suspendFlag) {
                    Logger2.d("SMCNetworkProcessor", "AutoConnect is suspend because of user interaction");
                    rejectWithReason(4, true);
                    return;
                }

                int noConnectReason = autoConnector.selectNetwork(scanResults, activeProfile, credentialAutoConnectDisabled);
                // Any value of 0 or more is a reason to report. Detection keeps running here,
                // unlike the earlier rejections, so later scans can retry.
                if (noConnectReason > -1) {
                    Logger2.d("SMCNetworkProcessor", String.format("NoConnectReasonConstant from Network Selector %d", noConnectReason));
                    rejectWithReason(noConnectReason, false);
                }
            } else if (DirectoryManager.getInstance(context).isAutoConnect()) {
                if (event.getUpdateType() == OMAvailableNetworksEvent.NetworkUpdateType.AssessmentUpdate) {
                    processAssessmentUpdate(event);
                }
            }
        }
    }

    /*---------------------------------------------------------------------------
     * Class:  ScreenStateHandler
     * Description: Handles messages to keep track of screen state changed.
     */
    class ScreenStateHandler {
        private boolean screenOn;
        private long lastScreenChangeTime = System.currentTimeMillis();
        private final long stateChangeInterval;

        ScreenStateHandler() {
            stateChangeInterval = 120000L;
        }

        public void onScreenStateChanged(boolean isScreenOn) {
            screenOn = isScreenOn;
            lastScreenChangeTime = System.currentTimeMillis();

            // Whenever screen is on reset auto connection restriction.
            if (isScreenOn) {
                // Turning the screen on clears any suspension, including one started by a user
                // disconnect.
                suspendAutoConnect(false);
            }
        }
    }

    /*---------------------------------------------------------------------------
     * Class:  ScreenEventListener
     * Description: class to listen for screen state change messages
     */
    private class ScreenEventListener extends EventSubscriber<OMScreenEvent> {

        @Override
        public void onEvent(OMScreenEvent event) {
            if (null != event) {
                boolean isScreenOn = event.isScreenOn();
                // Screen changes are ignored until startAutoConnect has created the AutoConnector.
                if (null != autoConnector)
                    autoConnector.onScreenChanged(isScreenOn);
            }
        }
    }

    private class ConnectionProgressListener extends EventSubscriber<OMConnectionProgressEvent> {
        @Override
        public void onEvent(final OMConnectionProgressEvent event) {
            ConnectionStatus connStatus = event.getStatus();
            // The POI handler sees every progress update, whatever the status.
            if (wifiPoiHandler != null) {
                wifiPoiHandler.onProgressUpdate();
            }
            switch (connStatus) {
                case LOGIN_SUCCESS:
                    // if the active profile is manually configured
                    if (!ActiveProfileManager.getInstance(context).isAutoAssignedCredentials()
                            && event.getNetwork() != null && event.getNetwork() instanceof app.wifi.manager.WifiNetwork
                            && ((app.wifi.manager.WifiNetwork) event.getNetwork()).requiresUsernamePassword ()) {
                        // Re-enabled only after a manual-credential login succeeds on a network
                        // that asks for username and password.
                        credentialAutoConnectDisabled = false;
                    }
                    break;

                case LOGIN_FAILED:
                    // The credential based networks should be avoided during auto connection attempt
                    // if the failure is from Login step.

                    // Hanlde WiFi POI
                    if (wifiPoiHandler != null) {
                        wifiPoiHandler.onNetworkFailure(event.getNetwork());
                    }

                    // 17100 blocks credential networks only when the credentials were not
                    // auto-assigned. A 21001 failure only marks the device as not connected.
                    // Neither code goes on to the failover check.
                    if (event.getStatusCode() == 17100) {
                        if (!ActiveProfileManager.getInstance(context).isAutoAssignedCredentials()) {
                            Logger2.i("SMCNetworkProcessor", "Login failed. Disabling AutoConnect for credential based networks");
                            credentialAutoConnectDisabled = true;
                        }
                        break;
                    } else if (event.getStatusCode() == 21001) {
                        if (ActiveProfileManager.getInstance(context).isAutoAssignedCredentials()
                                && isAutoOrUserConnection(event.getConnectionMode())) {
                            notConnected = true;
                        }
                        break;
                    }
                    // Other codes fall back to the failover error list, where 17100 has the same
                    // effect.
                    handleFailoverLoginFailure(event.getExtras(),
                            ActiveProfileManager.getInstance(context).isAutoAssignedCredentials());
                    break;

                case CONNECTION_FAILED:
                case ASSOCIATION_FAILED:
                case IP_CONFIG_FAILED:
                case CERTIFICATE_EXPIRED:
                case WIFI_KEY_INVALID:
                    // Handle WiFi POI
                    if (wifiPoiHandler != null) {
                        wifiPoiHandler.onNetworkFailure(event.getNetwork());
                    }

                    // Failures in auto or user mode fall through to mark the device as not
                    // connected. Any other mode leaves the flag unchanged.
                    if (!isAutoOrUserConnection(event.getConnectionMode())) {
                        break;
                    }

                case AUTO_DISCONNECT:
                case DISCONNECTING:
                    notConnected = true;
                    break;
                case RECEIVED_IP:
                    // we have just got IP Address.
                    notConnected = false;
                    break;

                // Only a loss of a Wi-Fi network that reached RECEIVED_IP can suspend auto
                // connect.
                case DISCONNECTED:
                    // don't suspend auto connection if no WiFi network is attached or it was not connected
                    if (event.getNetwork() == null || !(event.getNetwork() instanceof app.wifi.manager.WifiNetwork) || notConnected)
                        break;

                    app.wifi.manager.WifiNetwork disconnected = (app.wifi.manager.WifiNetwork) event.getNetwork();
                    // With no saved configuration for this SSID and security, the disconnect is
                    // taken as user-initiated and gets the full user suspension. Otherwise only
                    // the short lag interval applies, and notConnected is left for later events to
                    // update.
                    if (!connectionManager.hasSavedWifiConfigurations(disconnected.getSSID(), disconnected.getSecurity())) {

                        Logger2.i("SMCNetworkProcessor", "User initiated native disconnect. Suspending AutoConnect ", disconnected.getSSID());

                        suspendAutoConnect(true);
                        notConnected = true;
                    } else {
                        Logger2.i("SMCNetworkProcessor", "Device has lost association to the network. Suspending AutoConnect for a short interval");

                        suspendUntil(disconnectLagInterval);
                    }
                    break;
            }
        }

        private void handleFailoverLoginFailure(Object extras, boolean autoAssigned) {
            boolean mustAvoidCred = false;
            // A null or differently typed extra leaves the flag unchanged.
            if (extras != null && extras instanceof CredentialPromptInfo) {
                List<Integer> failoverErrors = ((CredentialPromptInfo) extras).getFailoverErrorList();
                if (failoverErrors != null && failoverErrors.contains(17100)) {
                    mustAvoidCred = true;
                }
            }
            // Auto-assigned credentials never disable credential auto connect.
            if (mustAvoidCred && !autoAssigned) {
                JsonLogger.i("SMCNetworkProcessor", "Login failed during failover. Disabling AutoConnect for credential based networks");
                credentialAutoConnectDisabled = true;
            }
        }

        private boolean isAutoOrUserConnection(ConnectionMode connMode) {
            return connMode == ConnectionMode.AUTO_CONN || connMode == ConnectionMode.USER_CONN;
        }
    } // end of ConnectionPrgoressListener

    private class ThemisProbeListener extends EventSubscriber<OMThemisProbeStarted> {
        @Override
        public void onEvent(final OMThemisProbeStarted event) {
            // A probe start means the current link is not yet usable. A later disconnect is
            // therefore ignored unless RECEIVED_IP arrives first.
            notConnected = true;
        }
    }

    /*---------------------------------------------------------------------------
     * Class:  PreferenceChangeListener
     * Description: class to listen for preference profile change event
     */
    private class PreferenceChangeListener extends EventSubscriber<OMPreferenceProfileChangeEvent> {
        @Override
        public void onEvent(final OMPreferenceProfileChangeEvent event) {
            Logger2.i("SMCNetworkProcessor", "Preference profile is changed");
            reloadPrefernceProfile();
        }
    }


    /*---------------------------------------------------------------------------
     * Class:  WifiStateListener
     * Description: class to listen for WiFi state change event
     */
    private class WifiStateListener extends EventSubscriber<OMWiFiStateChangeEvent> {

        @Override
        public void onEvent(final OMWiFiStateChangeEvent event) {
            // state 3 is WiFi enabled, also assumed when no event is given
            int currentWifiState = 3;
            if (null != event) {
                currentWifiState = event.getCurrentWiFiState();
            }
            // Any state other than exactly 3 counts as disabled.
            wifiEnabled = currentWifiState == 3;
            onWifiEnabledChanged(wifiEnabled);
        }
    }

    /*---------------------------------------------------------------------------
     * Method: processAssessmentUpdate
     * Remarks: This function processes availableNetworks Event only when there
     *          is an assessment update. This calls retryConnection.
     * Params:  event
     *---------------------------------------------------------------------------*/
    private void processAssessmentUpdate(OMAvailableNetworksEvent event) {
        ConnectionStatusEvent connectionStatusEvent = connectionManager.getConnectionState();
        BaseNetwork activeNetwork = connectionManager.getActiveNetwork();
        // Handle assessment update only in connection status 107 with an active WiFi network
        if (connectionStatusEvent.getConnectionStatusCode() != 107 || activeNetwork == null || !(activeNetwork instanceof WifiNetwork)) {
            return;
        }

        // Update network list.
        networkList = event.getNetworkList();

        // Matched by both SSID and security. If the active network is absent from the update,
        // nothing is retried.
        app.wifi.manager.WifiNetwork netToAssess = networkList.getNetwork(((WifiNetwork) activeNetwork).getSsid(), ((WifiNetwork) activeNetwork).getSecurity());
        if (netToAssess == null) {
            return;
        }

        Credentials credentials = connection.ConnectionManager.getInstance(context).getCredentials(netToAssess);

        // skip if the Themis networks response is empty
        if (!netToAssess.hasEmptyThemisNetworksResponse() && shouldProceedToLogin(netToAssess, credentials)) {
            connectionManager.retryConnection(connectionStatusEvent.getConnectionMode());
        }
    }

    /*---------------------------------------------------------------------------
     * Method: shouldProceedToLogin
     * Remarks: This function checks for a corner scenario where we have received
     *          assessment update and the current active network is credential
     *          based. In this case we will not proceed to login if credentials
     *          are missing even if user has enabled credential autoconnectivity
     *          This is done to prevent login failures.
     *---------------------------------------------------------------------------*/
    private boolean shouldProceedToLogin(app.wifi.manager.WifiNetwork netToAssess, Credentials credentials) {
        // Blocks only when all three hold: the network needs username and password, credentials
        // are not set, and they did not come from the API.
        if (netToAssess.requiresUsernamePassword ()
                        && !CredentialUtils.areCredentialsSet(context, credentials)
                        && !credentials.isCredentialsFromAPI()) {
            Logger2.d("SMCNetworkProcessor", "Will not proceed to login as credentials are missing");
            return false;
        }

        return true;
    }

    /*---------------------------------------------------------------------------
     * Method: onWifiEnabledChanged
     *---------------------------------------------------------------------------*/
    private void onWifiEnabledChanged(boolean isEnabled) {
        // Disabling Wi-Fi changes nothing here. Enabling resumes the AutoConnector and clears any
        // suspension.
        if (isEnabled) {
            if (autoConnector != null) {
                autoConnector.resumeAutoConnect();
            }

            suspendAutoConnect(false);
        }// end if Wifi enabled
    } // end of onWifiEnabledChanged

    NetworkCollection getNetworkList() {
        return networkList;
    }

    /**
     * Suspend auto reconnection as the user has manually disconnected.
     *
     * @param suspend True to suspend and false to resume
     */
    void suspendAutoConnect(boolean suspend) {
        // Resuming sets the deadline to now, and since the check is "now < deadline", auto connect
        // is allowed at once.
        suspendUntil(suspend ? userSuspendInterval : 0);
    }

    /**
     * Suspend auto reconnection till a given time.
     *
     * @param suspendInterval interval from now in milliseconds
     */
    private void suspendUntil(final long suspendInterval) {
        // Overwrites any earlier deadline, so a shorter interval cuts an existing longer
        // suspension short. For example, a 5 s lag replaces a user suspension with minutes left.
        autoConnectSuspendUntil = System.currentTimeMillis() + suspendInterval;
    }

    /**
     * Evaluate whether any auto connection attempts should be started.
     *
     * @param network Network being attempted for connection
     * @return Whether to continue
     */
    boolean isAutoConnectAllowed(app.wifi.manager.WifiNetwork network) {
        boolean isAutoConnectAllowed = true;

        BaseNetwork activeNetwork = connectionManager.getActiveNetwork();
        // With no active Wi-Fi network, suspension is not consulted and the answer is always true.
        if (activeNetwork != null && activeNetwork instanceof WifiNetwork) {
            isAutoConnectAllowed = System.currentTimeMillis() >= autoConnectSuspendUntil;

            // Not allowed when the selected network is the same as the active network
            if (isAutoConnectAllowed) {
                // Only the SSID is compared, so the same SSID is refused even with different
                // security.
                isAutoConnectAllowed = !network.isSsidSame(((WifiNetwork) activeNetwork).getSsid());
            } // end if Connect time out
        } // end if we are connected

        return isAutoConnectAllowed;
    } // end of isAutoConnectionAllowed

    void startAutoConnect() {

        // The profile is loaded before the AutoConnector exists, so the first scan after start
        // already sees the active profile and POI handler.
        reloadPrefernceProfile();

        // register for THEMIS broadcast
        registerThemisListener();

        // Initialize Auto Connect
        autoConnector = new AutoConnector(context, connectionManager, screenStateHandler);

        // register for WiFi state and connection progress events
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, connectionProgressListener);

        // subscribe for WiFi state change event
        EventBus.getInstance().subscribe(OMWiFiStateChangeEvent.class, wifiStateListener);

        // subscribe for screen change event
        EventBus.getInstance().subscribe(OMScreenEvent.class, screenEventListener);
        EventBus.getInstance().subscribe(OMThemisProbeStarted.class, themisProbeListener);

        EventBus.getInstance().subscribe(OMPreferenceProfileChangeEvent.class, preferenceChangeListener);
    }

    /**
     * stop AutoConnect
     * Unregister for network list and connection status updates.
     * Stop all ongoing auto connect attempts.
     */
    void stopAutoConnect() {
        // Available-network and preference listeners stay subscribed after stop. Scans then report
        // reason 15 and stop detection until the next start.
        if (null != autoConnector) {
            // Stop any ongoing auto connect tasks.
            autoConnector.pauseAutoConnect();

            // Pausing comes before unsubscribing and releasing, so no auto connect task is left
            // running against a released AutoConnector.
            EventBus2.getInstance().detachListener(attachedListener);

            // Unsubscribe interested events
            EventBus.getInstance().unsubscribe(connectionProgressListener);
            EventBus.getInstance().unsubscribe(wifiStateListener);
            EventBus.getInstance().unsubscribe(screenEventListener);
            EventBus.getInstance().unsubscribe(themisProbeListener);

            // Release auto connect resources.
            autoConnector.release();
            if (null != wifiPoiHandler) {
                wifiPoiHandler.onSuspendState();
            }

            // A null autoConnector is what later scan and screen events test to tell that auto
            // connect is stopped.
            autoConnector = null;
            wifiPoiHandler = null;
        } else {
            Logger2.i("SMCNetworkProcessor", "Auto Connect is not initialized");
        }
    } // end of stopAutoConnect

    private void registerThemisListener() {
        if (attachedListener != null) {
            EventBus2.getInstance().detachListener(attachedListener);
        }
        attachedListener = new AttachedEventListener(this, AppEvent.class);
        EventBus2.getInstance().attachListener(attachedListener);
    }

} // end of NetworkProcessor
