/*
 * Contract for a Wi-Fi controller that connects to and disconnects from WifiNetwork objects, saves
 * or deletes their keys, keeps preferred and excluded SSID lists, scans, tests connectivity, and
 * registers or removes the listener types nested in ConnectionManager. Implementations report
 * state through those listeners and through getConnectionState, whose ConnectionStatusEvent
 * carries status, mode and error codes together with extras.
 */
package app.autoconnect;

import java.util.List;

/**
 * A Wi-Fi network management interface
 */
public interface WifiController {

    void addPreferredNetwork(String ssid);

    boolean canRetryConnection();

    boolean connect(WifiNetwork network);

    boolean deleteNetworkKey(WifiNetwork network);

    boolean disconnect();

    void excludeNetwork(String ssid);

    ConnectionStatusEvent getConnectionState();

    List<String> getExcludedNetworks();

    NetworkList getNetworks();

    List<String> getPreferredNetworks();

    /**
     * Takes the SSID and security pair, the same two arguments
     * NetworkConfigRemovalPolicy.canRemoveNetworkConfig receives.
     */
    boolean hasSavedWifiConfigurations(String ssid, String security);

    boolean isAutoConnectEnabled();

    /**
     * Registers a {@link ConnectionManager.ConnectionListener}
     */
    void registerConnectionListener(ConnectionManager.ConnectionListener listener);

    /**
     * Registers a {@link ConnectionManager.ConnectionStatusListener}, which will receive
     * {@link ConnectionManager.ConnectionStatusListener#onConnectionStatusChanged(int, int, BaseNetwork, int, int, Object)}
     * events
     */
    void registerConnectionStatusListener(ConnectionManager.ConnectionStatusListener listener);

    void registerNetworksListener(ConnectionManager.NetworksListener listener);

    void registerSignalLevelListener(ConnectionManager.SignalLevelListener listener);

    void registerWifiStateListener(ConnectionManager.WifiStateListener listener);

    /**
     * Removes a ConnectionStatusListener, the counterpart of registerConnectionStatusListener; a
     * ConnectionListener is removed through unregisterConnectionListener instead.
     */
    void removeConnectionListener(ConnectionManager.ConnectionStatusListener listener);

    void removeNetworkFromExcluded(String ssid);

    void removeNetworksListener(ConnectionManager.NetworksListener listener);

    void removePreferredNetwork(String ssid);

    void removeSignalLevelListener(ConnectionManager.SignalLevelListener listener);

    void removeWifiStateListener(ConnectionManager.WifiStateListener listener);

    /**
     * Resets the captcha polling time information for the currently connected SSID.
     */
    void resetCaptchaPollingTime();

    /**
     * Takes an int error code, the same type ConnectionStatusEvent exposes through
     * getConnectionErrorCode.
     */
    boolean retryConnection(int errorCode);

    void setTncAccepted(boolean accepted);

    void startScanForNetworks();

    void testConnectivity();

    /**
     * Unregisters the provided {@link ConnectionManager.ConnectionListener}
     */
    void unregisterConnectionListener(ConnectionManager.ConnectionListener listener);

    boolean updateNetworkKey(WifiNetwork network);
}
