package app.autoconnect;

import android.content.Context;

import app.core.model.ConnectionMode;
import app.device.Logger2;
import app.speedtest.TestStats;
import app.wifi.manager.WifiNetwork;

import com.sollevel.events.OMSpeedTestCompleteEvent;

import core.wifi.sdk.model.MdsNetwork;

/**
 * Follows the quality of experience of the connection: which network is in use, the latest
 * speed test of the mobile network, and whether a switch between connections is under way. While
 * a switch is under way the active interface is busy and no auto-connect starts.
 */
class QoeHandler implements connection.ConnectionManager.QoeEventHandler, connection.ConnectionManager.ConnectionSwitchHandler {

    private static final String TAG = "SMCQoeHandler";

    private final Context context;
    private final ConnectionManager owner;
    private WifiNetwork activeNetwork;
    private TestStats lastMdsStats;
    private boolean switchInProgress = false;

    QoeHandler(Context context, ConnectionManager owner) {
        this.context = context;
        this.owner = owner;
    }

    @Override
    public synchronized void onConnected(WifiNetwork network, ConnectionMode mode) {
        activeNetwork = network;
        switchInProgress = false;
    }

    @Override
    public synchronized void onDisconnected(WifiNetwork network) {
        activeNetwork = null;
        switchInProgress = false;
    }

    @Override
    public synchronized void onSwitchRequested(connection.ConnectionManager.ConnectionAction action, Object extra) {
        Logger2.i(TAG, "connection switch requested, action = ", action);
        switchInProgress = true;
    }

    /**
     * True while no connection switch occupies the active interface.
     */
    synchronized boolean checkActiveInterfaceFreeOrNot() {
        return !switchInProgress;
    }

    /**
     * Keeps the result of a speed test run on the mobile network.
     */
    synchronized void onSpeedTestResult(OMSpeedTestCompleteEvent event, MdsNetwork network) {
        lastMdsStats = event.getSMCSpeedTestStats();
        Logger2.i(TAG, "speed test on ", network, ": ", lastMdsStats);
    }

    /**
     * Stops following the connection.
     */
    synchronized void release() {
        connection.ConnectionManager core = connection.ConnectionManager.getInstance(context);
        core.registerQoEHandler(null);
        core.registerConnectionSwitchHandler(null);
        activeNetwork = null;
        switchInProgress = false;
    }
}
