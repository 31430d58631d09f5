/*
 * Forwards connection work to the connection manager returned by DeviceCheckFactory, so callers
 * can scan, connect and disconnect, edit preferred and excluded networks and stored keys, register
 * listeners and query state through static calls. The state queries each take their own
 * getConnectionState snapshot and decide from it. An active network that is an MdsNetwork or a
 * WifiNetwork, together with status 111, counts as connected. A fixed set of status codes counts
 * as connecting. Status 129 with a CredentialPromptInfo extra in final state is the test shared by
 * isWaitingInLoginFailedState and isWiFiConnecting. Nothing is cached in the class, so two queries
 * in a row may see different states.
 */
package com.fendaTro.OpenMobile.connection;

import app.core.connection.prompt.CredentialPromptInfo;
import app.device.Logger2;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;
import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionEvent;
import app.autoconnect.ConnectionManager;
import app.autoconnect.ConnectionStatusEvent;
import app.autoconnect.NetworkList;
import app.autoconnect.WifiNetwork;
import core.wifi.sdk.model.MdsNetwork;

import java.util.List;

/**
 * Wrapper class to facilitate interaction with the connection manager.
 * 
 * For documentation on specifics of methods of this class, see corresponding methods of
 * the connection manager.
 */
public class ConnectionUtil {

    /**
     * Each method fetches the manager through DeviceCheckFactory on every call and catches only
     * WifiOperationException. That exception is logged under the tag ConnectionUtil and never
     * rethrown, so callers get a no-op, false or null and cannot tell a failure from a real
     * negative answer. Any other exception still reaches the caller.
     */
    public static void addPreferredNetwork(String ssid) {
        try {
            // The SSID is passed on unchanged; removePreferredNetwork takes the same string to
            // undo it, and getPreferredNetworks lists the stored ones.
            DeviceCheckFactory.getConnectionManager().addPreferredNetwork(ssid);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * This is only a query: retryConnection does not call it first, so callers that want the check
     * must make it themselves.
     */
    public static boolean canRetryConnection() {
        try {
            return DeviceCheckFactory.getConnectionManager().canRetryConnection();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        // Reached only when WifiOperationException was caught.
        return false;
    }

    /**
     * Returns before the caller learns any outcome; the result can be read afterwards from
     * getConnectionState, isWiFiConnected or isWiFiConnecting.
     */
    public static void connect(WifiNetwork network) {
        try {
            DeviceCheckFactory.getConnectionManager().connect(network);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Forwards the same kind of WifiNetwork object that updateNetworkKey takes and returns the
     * manager's answer unchanged.
     */
    public static boolean deleteNetworkKey(WifiNetwork network) {
        try {
            return DeviceCheckFactory.getConnectionManager().deleteNetworkKey(network);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;
    }

    public static void disconnect() {
        try {
            DeviceCheckFactory.getConnectionManager().disconnect();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Exclusion is keyed by BSSID, while preferred networks are keyed by SSID;
     * removeNetworkFromExcluded reverses it with the same BSSID string.
     */
    public static void excludeNetwork(String bssid) {
        try {
            DeviceCheckFactory.getConnectionManager().excludeNetwork(bssid);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Null covers three cases: the manager threw, it reported no connection state, or the state's
     * own active network is null.
     */
    public static BaseNetwork getActiveNetwork() {
        try {
            // Held as the wider ConnectionEvent type, since only getActiveNetwork is read from it.
            ConnectionEvent connectionStatusEvent = DeviceCheckFactory.getConnectionManager().getConnectionState();
            if (connectionStatusEvent != null) {
                return connectionStatusEvent.getActiveNetwork();
            }
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return null;
    }

    /**
     * Callers that need several fields should keep one returned snapshot, since each query method
     * below asks the manager again and two calls can disagree.
     */
    public static ConnectionStatusEvent getConnectionState() {
        try {
            return DeviceCheckFactory.getConnectionManager().getConnectionState();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return null;
    }

    /**
     * Returns null on WifiOperationException, so callers must check before iterating.
     */
    public static List<String> getExcludedNetworks() {
        try {
            return DeviceCheckFactory.getConnectionManager().getExcludedNetworks();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return null;
    }

    /**
     * Both strings must match exactly under String.equals, so case matters and a null ssid or
     * security matches nothing; the first hit in list order wins. Example: asking for Cafe with
     * one security string skips a Cafe entry whose security string differs and keeps scanning.
     */
    public static WifiNetwork getNetwork(String ssid, String security) {
        // Looks for a network by SSID and security in the current network list,
        // so the device must have completed a scan first.
        try {
            NetworkList nl = DeviceCheckFactory.getConnectionManager().getNetworks();
            List<WifiNetwork> wireless_networks = nl.getNetworkList();

            for (WifiNetwork net : wireless_networks) {
                if (net.getSsid().equals(ssid)) {
                    if (net.getSecurity().equals(security)) {
                        return net;
                    }
                }

            }
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }

        return null;
    }

    /**
     * Returns the manager's NetworkList as given, or null on failure; getNetwork searches that
     * same kind of object through getNetworkList.
     */
    public static NetworkList getNetworkList() {
        try {
            return DeviceCheckFactory.getConnectionManager().getNetworks();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return null;
    }

    /**
     * Null on failure, like getExcludedNetworks.
     */
    public static List<String> getPreferredNetworks() {
        try {
            return DeviceCheckFactory.getConnectionManager().getPreferredNetworks();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return null;
    }

    /**
     * Forwards to hasSavedWifiConfigurations with the same SSID and security pair that getNetwork
     * matches on.
     */
    public static boolean hasSavedConfiguration(String ssid, String security) {
        try {
            return DeviceCheckFactory.getConnectionManager().hasSavedWifiConfigurations(ssid, security);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;

    }

    public static boolean isAutoConnectEnabled() {
        try {
            return DeviceCheckFactory.getConnectionManager().isAutoConnectEnabled();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;
    }

    /**
     * Every condition is read from one snapshot. For example, an MdsNetwork with any status other
     * than 111 returns false, and so does a WifiNetwork with 111.
     */
    public static boolean isMobileConnected() {
        try {
            ConnectionStatusEvent connectionStatus = DeviceCheckFactory.getConnectionManager().getConnectionState();
            // If we are connected to mobile then the status event's active network
            // will be an MdsNetwork and the status code will be 111 (connected)
            if (connectionStatus != null && connectionStatus.getActiveNetwork() != null &&
                    connectionStatus.getActiveNetwork() instanceof MdsNetwork &&
                    connectionStatus.getConnectionStatusCode() == 111) {
                return true;
            }
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;
    }

    /**
     * True only when status is 129 and the extras object is a CredentialPromptInfo whose
     * isFinalState is true; a 129 with other extras, or with a non-final prompt, returns false.
     */
    public static boolean isWaitingInLoginFailedState() {
        try {
            ConnectionStatusEvent connectionStatus = DeviceCheckFactory.getConnectionManager().getConnectionState();
            if ((connectionStatus != null) && (connectionStatus.getConnectionStatusCode() == 129)) {
                Object extras = connectionStatus.getExtras();

                if ((extras != null) && (extras instanceof CredentialPromptInfo)) {
                    return ((CredentialPromptInfo) extras).isFinalState();
                }
            }
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;
    }

    /**
     * Same test as isMobileConnected, except that the active network must be a WifiNetwork.
     */
    public static boolean isWiFiConnected() {
        try {
            ConnectionStatusEvent connectionStatus = DeviceCheckFactory.getConnectionManager().getConnectionState();
            if (connectionStatus != null && connectionStatus.getActiveNetwork() != null && connectionStatus.getActiveNetwork() instanceof WifiNetwork && connectionStatus.getConnectionStatusCode() == 111) {
                return true;
            }
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;
    }

    /**
     * A null snapshot returns false. Status 129 counts only under the final-prompt test of
     * isWaitingInLoginFailedState; 129 is absent from the switch, so otherwise it falls to false.
     * Example: 105 gives true, 111 gives false.
     */
    public static boolean isWiFiConnecting() {
        try {
            ConnectionStatusEvent connectionStatusEvent = DeviceCheckFactory.getConnectionManager().getConnectionState();
            if (connectionStatusEvent != null) {
                if ((connectionStatusEvent.getConnectionStatusCode() == 129)) {
                    Object extras = connectionStatusEvent.getExtras();
                    // Same three-part test as isWaitingInLoginFailedState, so the two methods
                    // agree whenever the status is 129.
                    if (extras != null && (extras instanceof CredentialPromptInfo) && ((CredentialPromptInfo) extras).isFinalState()) {
                        return true;
                    }
                }

                // Status codes of a connection attempt that is still in progress
                switch (connectionStatusEvent.getConnectionStatusCode()) {
                case 101:
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 115:
                case 116:
                case 117:
                case 118:
                case 119:
                case 120:
                case 122:
                case 124:
                case 125:
                case 126:
                case 128:
                case 131:
                    return true;
                default:
                    return false;
                }
            }
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;
    }

    /**
     * Connection-available listeners go to the manager's registerConnectionListener, while
     * progress listeners below go to registerConnectionStatusListener; the wrapper's names differ
     * from the manager's.
     */
    public static void registerConnectionAvailableListener(ConnectionManager.ConnectionListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().registerConnectionListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void registerConnectionProgressListener(ConnectionManager.ConnectionStatusListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().registerConnectionStatusListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void registerNetworksListener(ConnectionManager.NetworksListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().registerNetworksListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void registerSignalLevelChangedListener(ConnectionManager.SignalLevelListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().registerSignalLevelListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void registerWifiStateListener(ConnectionManager.WifiStateListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().registerWifiStateListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Takes the BSSID string that was given to excludeNetwork; getExcludedNetworks shows whether
     * it is still listed.
     */
    public static void removeNetworkFromExcluded(String bssid) {
        try {
            DeviceCheckFactory.getConnectionManager().removeNetworkFromExcluded(bssid);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void removePreferredNetwork(String ssid) {
        try {
            DeviceCheckFactory.getConnectionManager().removePreferredNetwork(ssid);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Always passes the fixed argument 2; callers cannot choose another value.
     */
    public static void retryConnection() {
        try {
            DeviceCheckFactory.getConnectionManager().retryConnection(2);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public static void setTnCAccepted() {
        try {
            DeviceCheckFactory.getConnectionManager().setTncAccepted(true);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Returns at once with no result; getNetworkList and getNetwork read whatever list the manager
     * holds at the moment they are called.
     */
    public static void startScanForNetworks() {
        try {
            DeviceCheckFactory.getConnectionManager().startScanForNetworks();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Like startScanForNetworks, it returns nothing to the caller.
     */
    public static void testConnectivity() {
        try {
            DeviceCheckFactory.getConnectionManager().testConnectivity();
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Each unregister wrapper forwards the listener object it was given. Only this one calls an
     * unregister-named manager method; the others call remove-named ones.
     */
    public static void unregisterConnectionAvailableListener(ConnectionManager.ConnectionListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().unregisterConnectionListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void unregisterConnectionProgressListener(ConnectionManager.ConnectionStatusListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().removeConnectionListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void unregisterNetworksListener(ConnectionManager.NetworksListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().removeNetworksListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void unregisterSignalLevelChangedListener(ConnectionManager.SignalLevelListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().removeSignalLevelListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    public static void unregisterWifiStateListener(ConnectionManager.WifiStateListener listener) {
        try {
            DeviceCheckFactory.getConnectionManager().removeWifiStateListener(listener);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
    }

    /**
     * Returns the manager's boolean, or false when it throws; pair it with deleteNetworkKey to
     * drop a stored key.
     */
    public static boolean updateNetworkKey(WifiNetwork network) {
        try {
            return DeviceCheckFactory.getConnectionManager().updateNetworkKey(network);
        } catch (WifiOperationException e) {
            Logger2.e("ConnectionUtil", e.getMessage());
        }
        return false;
    }
}
