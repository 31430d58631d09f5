package com.sollevel.conn.states;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;
import app.core.events.EventBus;
import app.core.model.AccessType;
import app.core.model.ConnectionStatus;
import app.wifi.manager.WifiNetwork;
import app.wifi.manager.WifiStateMachine;

import com.sollevel.auth.NaiCredentialBuilder;
import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMConnectionResultEvent;
import com.sollevel.events.OMRecordConnectionEvent;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.BaseState;

import connection.ConnectionManager;
import connection.ConnectionRecord;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Base of the states of the connection state machine. It gives each state the connection manager
 * (which also keeps the session ids and the mode of the current attempt), the Wi-Fi link, and the
 * broadcasts and records every state makes.
 */
public abstract class ConnectionState extends BaseState {

    protected final ConnectionManager sessionManager;
    protected final Context context;
    protected final String logTag;

    protected ConnectionState(String name, ConnectionManager connectionManager) {
        super(name, connectionManager);
        this.sessionManager = connectionManager;
        this.context = connectionManager.appContext;
        this.logTag = "OM.ConnectionManagerSM";
    }

    protected WifiStateMachine getWifiSM() {
        return sessionManager.getWifiSM();
    }

    /**
     * Records the status (1 connected, 0 not) and its code on this state's accumulator.
     */
    protected void setConnectionStatus(int status, int statusCode) {
        setConnectionStatus(accumulator, status, statusCode);
    }

    protected void setConnectionStatus(Accumulator acc, int status, int statusCode) {
        if (acc == null) {
            return;
        }
        acc.addLeafAccumulator(new LeafAccumulator("connectionStatus", String.valueOf(status)));
        acc.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", String.valueOf(statusCode)));
    }

    protected void broadcastConnectionEvent(ConnectionStatus status, ConnectionRecord network) {
        broadcastConnectionEvent(status, network, 0, null);
    }

    protected void broadcastConnectionEvent(ConnectionStatus status, ConnectionRecord network, int statusCode) {
        broadcastConnectionEvent(status, network, statusCode, null);
    }

    /**
     * Sets the status on the network and tells the rest of the app about the progress of the
     * attempt in its mode.
     */
    protected void broadcastConnectionEvent(ConnectionStatus status, ConnectionRecord network, int statusCode, Object extras) {
        if (network != null) {
            network.setConnectionStatus(status);
        }
        JsonLogger.i(logTag, getName(), " status ", status, " code ", statusCode);
        EventBus.getInstance().broadcast(new OMConnectionProgressEvent(status, network, sessionManager.getConnectMode(),
                statusCode, accumulator, sessionManager.getCurrentSessionId(), sessionManager.getBaseSessionId(), extras));
    }

    /**
     * Announces how the attempt ended.
     */
    protected void broadcastConnectionResultEvent(ConnectionStatus status, ConnectionRecord network, int statusCode) {
        EventBus.getInstance().broadcast(new OMConnectionResultEvent(status, network, sessionManager.getConnectMode(),
                statusCode, accumulator, sessionManager.getCurrentSessionId(), sessionManager.getBaseSessionId(), null));
    }

    /**
     * Asks the connection manager to remember the outcome for this network (demote or disable it
     * for later automatic attempts).
     */
    protected static void recordConnectionEvent(WifiNetwork network, ConnectionManager.ConnectionAction action) {
        EventBus.getInstance().broadcast(new OMRecordConnectionEvent(network, action, null));
    }

    /**
     * Notes the login identity and session of an attempt on its accumulator; the identity itself
     * is not recorded, only whether one was resolved.
     */
    protected void recordLoginIdentity(NaiCredentialBuilder authRecord, String nai, String sessionId) {
        addLeafAccumulator(new LeafAccumulator("sessionId", sessionId));
        if (authRecord != null) {
            addLeafAccumulator(new LeafAccumulator("authMethod",
                    AccessProcedureUtil.getAccessProcedure(authRecord.getAuthMethod())));
        }
        addLeafAccumulator(new LeafAccumulator("identityResolved", String.valueOf(nai != null && nai.length() > 0)));
    }

    /**
     * A network only Themis identified that fails before login may be a false positive: it is
     * reported as such so Themis can learn of it.
     */
    protected void evaluatePossibleFalsePositive(WifiNetwork network) {
        if (network != null && network.isThemisDefinedNetwork() && !network.isDirectoryNetwork()) {
            JsonLogger.i(logTag, "possible Themis false positive: ", network.getSSID());
            addLeafAccumulator(new LeafAccumulator("possibleFalsePositive", "1"));
        }
    }

    /**
     * Milliseconds from the start of the current login to now; 0 when no login was started.
     */
    long getLoginDuration(AccessType accessType, int resultCode, long now) {
        long start = sessionManager.getLoginStartTime();
        if (start <= 0 || now < start) {
            return 0;
        }
        return now - start;
    }

    /**
     * Hashes of the two locations, coarsened to about 100 m; null for a missing location.
     */
    String[] getLocationStrings(Location location, Location lastLocation) {
        return new String[] { hashLocation(location), hashLocation(lastLocation) };
    }

    private static String hashLocation(Location location) {
        if (location == null) {
            return null;
        }
        String text = String.format(Locale.US, "%.3f,%.3f", location.getLatitude(), location.getLongitude());
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Writes the login history row of a finished login on the machine's thread.
     */
    protected void recordLoginHistory(AccessType accessType, int resultCode, String ssid) {
        Location location = null;
        Location lastLocation = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                try {
                    location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    lastLocation = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                } catch (SecurityException | IllegalArgumentException e) {
                    JsonLogger.e(logTag, "location: ", e.getMessage());
                }
            }
        }
        machine.execute(new LoginHistoryTask(this, accessType, resultCode, location, lastLocation, ssid));
    }
}
