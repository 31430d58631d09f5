package com.sollevel.conn.util;

import android.content.Context;

import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;
import app.core.model.ConnectionMode;
import app.device.TimeUtils;
import app.wifi.manager.WifiNetwork;

/**
 * Records the facts of the current connection attempt into its accumulator: when it started, which
 * network it is on and in which mode, and the session ids it used.
 */
public class ConnectionTracker {

    private static ConnectionTracker instance;

    private final Context context;

    private ConnectionTracker(Context context) {
        this.context = context;
    }

    public static synchronized ConnectionTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionTracker(context);
        }
        return instance;
    }

    /**
     * Stamps the start of an attempt. A null accumulator records nothing.
     */
    public void onConnectingState(Accumulator accumulator) {
        if (accumulator == null) {
            return;
        }
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionStartTime", TimeUtils.getCurrentTime()));
        accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionStartTimeMillis",
                Long.toString(System.currentTimeMillis())));
    }

    /**
     * Records the network and the mode of the attempt. A null accumulator or network records
     * nothing; a non-null extra is recorded by its string form.
     */
    public void setConnectionInfo(WifiNetwork network, ConnectionMode connectionMode, Context context,
                                  Accumulator accumulator, Object extra) {
        if (accumulator == null || network == null) {
            return;
        }
        accumulator.addLeafAccumulator(new LeafAccumulator("ssid", network.getSSID()));
        accumulator.addLeafAccumulator(new LeafAccumulator("bssid", network.getBSSID()));
        accumulator.addLeafAccumulator(new LeafAccumulator("security", network.getSecurity()));
        accumulator.addLeafAccumulator(new LeafAccumulator("accessType",
                AccessProcedureUtil.getAccessProcedure(network.getAccessType())));
        accumulator.addLeafAccumulator(new LeafAccumulator("connectionMode", String.valueOf(connectionMode)));
        if (extra != null) {
            accumulator.addLeafAccumulator(new LeafAccumulator("extra", extra.toString()));
        }
    }

    /**
     * Adds a session id to the attempt's "connectionFlow" accumulator, which is created under the
     * attempt's accumulator when the caller has none.
     */
    public void addSessionId(Accumulator accumulator, Accumulator sessionAccumulator, String sessionId) {
        Accumulator target = sessionAccumulator;
        if (target == null) {
            if (accumulator == null) {
                return;
            }
            target = new Accumulator("connectionFlow");
            accumulator.addAccumulator(target);
        }
        target.addLeafAccumulator(new LeafAccumulator("sessionId", sessionId));
    }
}
