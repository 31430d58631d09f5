package app.autoconnect;

import android.content.Context;

import app.device.Logger2;
import app.wifi.manager.WifiNetwork;

import connection.ConnectionRecord;

import java.util.HashMap;
import java.util.List;

/**
 * Wi-Fi points of interest of the active preference profile: networks that failed are avoided
 * for a while. When every identified network of a scan failed within that time, it objects to
 * the scan with reason 16.
 */
class WifiPoiHandler {

    static final int REASON_ALL_POI_FAILED = 16;
    private static final long FAILURE_HOLD_MILLIS = 5 * 60 * 1000;

    private final Context context;
    private final ConnectionManager connectionManager;
    private final NetworkProcessor processor;
    private final HashMap<String, Long> failures = new HashMap<>();

    WifiPoiHandler(Context context, ConnectionManager connectionManager, NetworkProcessor processor) {
        this.context = context;
        this.connectionManager = connectionManager;
        this.processor = processor;
    }

    /**
     * 0 when the scan may go on to network selection, otherwise the reason it may not.
     */
    synchronized int selectNetworks(List<WifiNetwork> networks) {
        long now = System.currentTimeMillis();
        boolean anyIdentified = false;
        for (WifiNetwork network : networks) {
            if (network == null || !network.isIpassIdentifiedNetwork()) {
                continue;
            }
            anyIdentified = true;
            Long failedAt = failures.get(network.getSSID());
            if (failedAt == null || now - failedAt >= FAILURE_HOLD_MILLIS) {
                return 0;
            }
        }
        return anyIdentified ? REASON_ALL_POI_FAILED : 0;
    }

    /**
     * Any progress of a connection: failures older than the hold time are forgotten.
     */
    synchronized void onProgressUpdate() {
        long now = System.currentTimeMillis();
        failures.values().removeIf(t -> now - t >= FAILURE_HOLD_MILLIS);
    }

    synchronized void onNetworkFailure(ConnectionRecord network) {
        if (network instanceof WifiNetwork) {
            failures.put(((WifiNetwork) network).getSSID(), System.currentTimeMillis());
            Logger2.i("SMCWifiPoiHandler", "network failed: ", ((WifiNetwork) network).getSSID());
        }
    }

    synchronized void onSuspendState() {
        failures.clear();
    }
}
