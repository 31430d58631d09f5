package app.autoconnect;

import android.content.Context;

import app.core.model.ConnectionMode;
import app.device.Logger2;
import app.policy.DirectoryManager;
import app.wifi.core.PreferenceProfile;
import app.wifi.manager.WifiNetwork;

import java.util.List;

/**
 * Picks the network to connect to automatically from a ranked scan. Only networks that the
 * directory (or Themis) identifies, or that the user prefers, are candidates; among them the
 * first that may be auto-connected is connected to.
 */
class AutoConnector {

    private static final String TAG = "SMCAutoConnector";

    /**
     * No network of the scan may be auto-connected.
     */
    static final int REASON_NO_ELIGIBLE_NETWORK = 5;

    /**
     * Auto-connect is paused.
     */
    static final int REASON_PAUSED = 4;

    private final Context context;
    private final ConnectionManager connectionManager;
    private final NetworkProcessor.ScreenStateHandler screenStateHandler;
    private boolean paused = false;

    AutoConnector(Context context, ConnectionManager connectionManager, NetworkProcessor.ScreenStateHandler screenStateHandler) {
        this.context = context;
        this.connectionManager = connectionManager;
        this.screenStateHandler = screenStateHandler;
    }

    /**
     * Connects to the best candidate of the scan. Returns -1 when there was one (the connection
     * manager reports itself why it could not connect), otherwise the reason there was none.
     */
    synchronized int selectNetwork(List<WifiNetwork> networks, PreferenceProfile profile, boolean credentialAutoConnectDisabled) {
        if (paused) {
            return REASON_PAUSED;
        }
        if (networks == null) {
            return REASON_NO_ELIGIBLE_NETWORK;
        }
        for (WifiNetwork network : networks) {
            if (network == null || !isCandidate(network, credentialAutoConnectDisabled)) {
                continue;
            }
            Logger2.i(TAG, "auto-connect candidate ", network.getSSID());
            // When the manager cannot connect it reports why itself.
            connectionManager.connectIfIdle(ConnectionMode.AUTO_CONN, network);
            return -1;
        }
        return REASON_NO_ELIGIBLE_NETWORK;
    }

    /**
     * A network the user excluded, that its CMPolicy or directory keeps from auto-connect, whose
     * login needs credentials while those are failing, that needs a key nobody knows, or that the
     * connection manager recorded as failed or disabled, is no candidate.
     */
    private boolean isCandidate(WifiNetwork network, boolean credentialAutoConnectDisabled) {
        if (network.isExclusive()) {
            return false;
        }
        if (!network.isIpassIdentifiedNetwork() && !network.isPreferred()) {
            return false;
        }
        if (!network.isAutoConnectable()) {
            return false;
        }
        DirectoryManager directory = DirectoryManager.getInstance(context);
        if (directory.isDirAutoConnectDefined(network) && !directory.isAutoConnectEnabledinDir(network.getDirID())) {
            return false;
        }
        if (credentialAutoConnectDisabled && network.requiresUsernamePassword()) {
            return false;
        }
        if (network.requiresPsk() && !network.pskDefined()
                && !connectionManager.hasSavedWifiConfigurations(network.getSSID(), network.getSecurity())) {
            return false;
        }
        return connection.ConnectionManager.getInstance(context).getRecordedAction(network.getSSID()) == null;
    }

    void onScreenChanged(boolean isScreenOn) {
        screenStateHandler.onScreenStateChanged(isScreenOn);
    }

    synchronized void pauseAutoConnect() {
        paused = true;
    }

    synchronized void resumeAutoConnect() {
        paused = false;
    }

    synchronized void release() {
        paused = true;
    }
}
