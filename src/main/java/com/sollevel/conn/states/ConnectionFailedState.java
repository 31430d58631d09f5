/*
 * Handles a failed connection attempt on entry by dispatching on the payload: an association
 * failure or a pre-auth result. A null payload posts a DisconnectDoneEvent with no network. For
 * association failures it records the failure code and end times in the accumulators, records a
 * DEMOTE action, maps the failure reason to a ConnectionStatus and may advance the session. It
 * then broadcasts the status and the result, may remove or disable the network config, broadcasts
 * DISCONNECTED and posts DisconnectDoneEvent. For pre-auth results it records status and end
 * times, broadcasts PRE_AUTH_RESULT_ACTION, and then posts a disconnect request for DISCONNECT or
 * a walled-garden event for ASSOCIATE.
 */
package com.sollevel.conn.states;

import connection.ConnectionManager;
import app.core.connection.payload.AssociationFailurePayload;
import app.core.connection.payload.PreAuthPayload;
import app.core.connection.prompt.CredentialPromptInfo;
import app.wifi.manager.WifiNetwork;
import app.wifi.manager.WifiStateMachine;
import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;
import app.core.model.AccessType;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.model.PreAuthResult;
import app.policy.ActiveProfileManager;
import app.device.TimeUtils;
import com.sollevel.conn.events.DisconnectDoneEvent;
import com.sollevel.conn.events.DisconnectRequestEvent;
import com.sollevel.conn.events.WalledGardenEvent;
import com.sollevel.conn.util.ConnectionTracker;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.Payload;
import com.sollevel.statemachine.StateMachineEvent;

public class ConnectionFailedState extends ConnectionState {

    public ConnectionFailedState(ConnectionManager connectionManager) {
        super("ConnectionFailedState", connectionManager);
    }

    /**
     * Writes the end time to the state's accumulator twice, as formatted time and as epoch
     * milliseconds. It then sets the connection status to 0 with the given failure code.
     */
    private void markConnectionEnded(int failureCode) {
        String currTime = TimeUtils.getCurrentTime();
        super.addLeafAccumulator(new LeafAccumulator(
            "ConnectionEndTime", currTime));
        // Add millisecond epoch time value also for clean serialization...
        super.addLeafAccumulator(new LeafAccumulator(
                "ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
        super.setConnectionStatus(Integer.parseInt("0"), failureCode);
    }

    private void handlePreAuthResult(PreAuthPayload preAuthPayload) {
        PreAuthResult preauthResult = preAuthPayload.getPreAuthResult();
        WifiNetwork network = (WifiNetwork) preAuthPayload.getNetwork();
        // increment the session only if connection attempt is OS_CONN or UNINITIALIZED
        if (preAuthPayload.getConnectionMode() == ConnectionMode.OS_CONN
                || preAuthPayload.getConnectionMode() == ConnectionMode.UNINITIALIZED) {
            sessionManager.incrementBaseSessionId(network.getCurrentAuthRecord());

            // The session ID is read after the increment and passed to the tracker together with
            // the connectionFlow child accumulator.
            Accumulator sessionAcc = super.getAccumulator().getAccumulator("connectionFlow");
            String sessionId = sessionManager.getCurrentSessionId();
            ConnectionTracker.getInstance(context).addSessionId(getAccumulator(), sessionAcc, sessionId);
        }

        // set connection status to 23009
        super.setConnectionStatus(0, 23009);
        // Set connection end time values...
        super.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime",
                TimeUtils.getCurrentTime()));
        // Add millisecond epoch time value also for clean serialization...
        super.addLeafAccumulator(new LeafAccumulator(
                "ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
        // broadcast connection status
        super.broadcastConnectionEvent(ConnectionStatus.PRE_AUTH_RESULT_ACTION, preAuthPayload.getNetwork());

        // On DISCONNECT the network is marked DISABLE before the disconnect request is posted with
        // the payload's mode. Any result other than DISCONNECT or ASSOCIATE posts no event after
        // the broadcast.
        if (preauthResult == PreAuthResult.DISCONNECT) {
            recordConnectionEvent(network, ConnectionManager.ConnectionAction.DISABLE);
            postDisconnectRequest(preAuthPayload.getConnectionMode(), network);
        }  else if (preauthResult == PreAuthResult.ASSOCIATE) {
            postWalledGardenEvent(network, preAuthPayload.getConnectionMode());
        }

    }

    /**
     * The event keeps the original connection mode and the state's accumulator, and is flagged as
     * behind a captive portal.
     */
    private void postWalledGardenEvent(WifiNetwork network, ConnectionMode origConnectionMode) {

        WalledGardenEvent wgEvent = new WalledGardenEvent(origConnectionMode, network);
        wgEvent.setAccumulator(accumulator);
        wgEvent.setBehindCaptivePortal(true);
        super.postEvent(wgEvent);

    }

    /**
     * The disconnect is handed to the state machine as an event carrying the state's accumulator,
     * not performed here.
     */
    private void postDisconnectRequest(ConnectionMode connectionMode, WifiNetwork network) {
        StateMachineEvent disconnectEvent = new DisconnectRequestEvent(connectionMode, network);
        disconnectEvent.setAccumulator(accumulator);
        super.postEvent(disconnectEvent);
    }

    /**
     * Records the failure status and end time in the 802.1X authentication accumulator.
     */
    private void recordDot1xFailure(int preAuthFailure) {
        // The lookup goes to Authentication and then to its child keyed by the 802.1X access type
        // name. If either is missing, nothing is recorded there and the method does nothing else.
        Accumulator connectionAccum = accumulator.getAccumulator(
                "Authentication");
        if (connectionAccum != null) {
            Accumulator dot1xAccum = connectionAccum.getAccumulator(
                    AccessType.X8021.toString());
            if (dot1xAccum != null) {
                // Record connection end time values.
                setConnectionStatus(dot1xAccum, Integer.parseInt("0"), preAuthFailure);
                dot1xAccum.addLeafAccumulator(
                        new LeafAccumulator(
                                "ConnectionEndTime", TimeUtils.getCurrentTime()));
                // Add millisecond epoch time value also for clean serialization...
                dot1xAccum.addLeafAccumulator(
                        new LeafAccumulator(
                                "ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));

            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        JsonLogger.d(logTag, getName(), " enter");
        Payload p = super.getPayload();
        // Without a payload there is no network to report, so DisconnectDoneEvent is posted with a
        // null network and the session manager's connect mode.
        if (p == null) {
            JsonLogger.e(logTag, "null payload during ConnectionFailedState, will send disconnect done");
            WifiNetwork nw = null;
            super.postEvent(new DisconnectDoneEvent(sessionManager.getConnectMode(), nw));
            return;
        }

        // Payload types other than these two are only logged, and no disconnect event is posted
        // for them.
        if (p instanceof AssociationFailurePayload)
            processAssociationFailurePayload((AssociationFailurePayload)p);
        else if (p instanceof PreAuthPayload) 
            handlePreAuthResult((PreAuthPayload)p);
        else JsonLogger.e(logTag, "unknwon payload during ConnectionFailedState");
    }

    protected void processAssociationFailurePayload(AssociationFailurePayload p) {

        int failureCode = p.getFailureCode();
        WifiNetwork network = (WifiNetwork) p.getNetwork();
        ConnectionMode connectionMode = p.getConnectionMode();

        // Update connection status and record metrics for 802.1X access
        setAssociationFailedData(failureCode, network);

        // Call the connection manager api to mark the connection for a demote.
        recordConnectionEvent(network, ConnectionManager.ConnectionAction.DEMOTE);

        // Reasons not listed map to CONNECTION_FAILED. For example, FAILED_TO_OBTAIN_IP becomes
        // IP_CONFIG_FAILED, and EAP_AUTHENTICATION_FAILURE becomes LOGIN_FAILED.
        ConnectionStatus connectionStatus;
        // Broadcast the corresponding connection status.
        switch (p.getAssociationFailureReason()) {
            case ASSOCIATION_FAILED: {
                connectionStatus = ConnectionStatus.ASSOCIATION_FAILED;
                break;
            }
            case FAILED_TO_OBTAIN_IP: {
                connectionStatus = ConnectionStatus.IP_CONFIG_FAILED;
                break;
            }
            case EAP_CERTIFICATE_FAILURE: {
                connectionStatus = ConnectionStatus.CERTIFICATE_EXPIRED;
                break;
            }
            case EAP_AUTHENTICATION_FAILURE: {
                connectionStatus = ConnectionStatus.LOGIN_FAILED;
                break;
            }
            case WIFI_KEY_INVALID: {
                connectionStatus = ConnectionStatus.WIFI_KEY_INVALID;
                break;
            }
            default: {
                connectionStatus = ConnectionStatus.CONNECTION_FAILED;
                break;
            }
        }

        // This block runs for automatic or user connections, and for LOGIN_FAILED in any mode. For
        // example, an OS_CONN attempt failing with ASSOCIATION_FAILED skips it, while one failing
        // EAP authentication enters it.
        if (connectionMode == ConnectionMode.AUTO_CONN || connectionMode == ConnectionMode.USER_CONN
                || connectionStatus == ConnectionStatus.LOGIN_FAILED) {
            // Increment the session ID if automatic/user connection fails.
            AccessType authMethod = AccessType.Unknown;
            // With no auth record the method stays Unknown, which is not X8021, so the base
            // session ID is incremented. Auth records using 802.1X skip the increment here;
            // ConnectingState already increments the base session for X8021 access networks before
            // connecting.
            if (network.getCurrentAuthRecord() != null) {
                authMethod = network.getCurrentAuthRecord().getAuthMethod();
            }
            if (authMethod != AccessType.X8021) {
                sessionManager.incrementBaseSessionId(network.getCurrentAuthRecord());
            }

            // The session ID is added to the tracker whenever an accumulator exists, even when no
            // increment happened just above.
            Accumulator acc = super.getAccumulator();
            if (acc != null) {
                Accumulator sessionAcc = acc.getAccumulator("connectionFlow");
                String sessionId = sessionManager.getCurrentSessionId();
                ConnectionTracker.getInstance(context).addSessionId(getAccumulator(), sessionAcc, sessionId);
            }
        }

        // For login failures the broadcast includes a CredentialPromptInfo. Its auto-assigned flag
        // is true only when the active profile uses auto-assigned credentials and the payload's
        // credentials did not come from the API.
        if (connectionStatus == ConnectionStatus.LOGIN_FAILED) {
            JsonLogger.i(logTag, "login failed for 8021x ");
            boolean isCredFromApi = p.IsCredFromApi();
            boolean isCredAutoAssigned = ActiveProfileManager.getInstance(context).isAutoAssignedCredentials()
                    && !isCredFromApi;
            super.broadcastConnectionEvent(connectionStatus, network, failureCode,
                    new CredentialPromptInfo(true, isCredAutoAssigned, null));
        } else {
            super.broadcastConnectionEvent(connectionStatus, network, failureCode);
        }
        // The overall result is reported as CONNECTION_FAILED, whichever specific status was
        // broadcast above, with the same failure code.
        super.broadcastConnectionResultEvent(ConnectionStatus.CONNECTION_FAILED, network, failureCode);

        // For client initiated connections, remove the network config if allowed,
        // otherwise disable the network when its key is invalid.
        WifiStateMachine wifiSM = super.getWifiSM();

        // Only client-initiated connections change the stored network config. The config is
        // removed when allowed; otherwise the network is disabled only for WIFI_KEY_INVALID. A
        // null Wi-Fi state machine skips both.
        if (sessionManager.isClientInitiatedConnection()) {
            if (sessionManager.removeNetworkConfigAllowed(network)) {
                if (wifiSM != null) {
                    wifiSM.removeNetworkConfigOrDisable(network);
                }
            } else if (connectionStatus == ConnectionStatus.WIFI_KEY_INVALID && wifiSM != null) {
                wifiSM.disableNetwork(network);
            }
        }

        // DISCONNECTED is broadcast after the result event and any config change.
        // DisconnectDoneEvent then uses the session manager's connect mode rather than the
        // payload's.
        broadcastConnectionEvent(ConnectionStatus.DISCONNECTED, network, failureCode);
        super.postEvent(new DisconnectDoneEvent(sessionManager.getConnectMode(), network));
    }

    /**
     * End time and status go to the state's accumulator in both branches. X8021 networks also get
     * them in the 802.1X authentication accumulator first, and only other networks are passed to
     * evaluatePossibleFalsePositive.
     */
    protected void setAssociationFailedData(int failureCode, WifiNetwork network) {
        // For 802.1X networks the failure is also recorded
        // against the 802.1X authentication accumulator.
        if (network.getAccessType() == AccessType.X8021) {
            recordDot1xFailure(failureCode);
            markConnectionEnded(failureCode);
        } else {
            markConnectionEnded(failureCode);
            super.evaluatePossibleFalsePositive(network);
        }

    }

}
