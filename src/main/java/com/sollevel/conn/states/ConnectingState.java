/*
 * Starts a Wi-Fi connection attempt when the state is entered: onEnter reads the state's payload
 * and either begins a new connection or takes over an inherited one. For a new request, connection
 * info is recorded with the tracker, a LINK_CONNECTING progress event is broadcast, and the CA
 * certificate of an 802.1X network is then checked. A failed check posts a ConnectionFailedEvent
 * instead of connecting. Otherwise, X8021 access networks get a new base session ID and
 * credentials resolved through the session manager before the Wi-Fi state machine's connect is
 * called. An inherited connection only broadcasts LINK_CONNECTING in OS connect mode.
 */
package com.sollevel.conn.states;

import android.content.Context;

import com.sollevel.auth.NaiCredentialBuilder;
import com.sollevel.conn.events.ConnectionFailedEvent;
import com.sollevel.conn.util.ConnectionTracker;
import com.sollevel.events.OMConnectionEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.Payload;
import com.sollevel.statemachine.StateMachineEvent;

import bradaren.CertKey;
import bradaren.CertificateKeyReader;
import connection.ConnectionManager;
import connection.Credentials;
import app.core.connection.payload.ConnectionRequestPayload;
import app.core.connection.payload.NetworkPayload;
import app.wifi.manager.WifiNetwork;
import app.wifi.manager.WifiStateMachine;
import app.core.connection.wifi.inherit.InheritedConnectionPayload;
import app.core.events.EventBus;
import app.core.model.AccessType;
import app.core.model.ConnectionFailureReason;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.policy.AuthConfig;
import app.device.StringUtils;

import java.util.HashMap;

public class ConnectingState extends ConnectionState {
    public ConnectingState(ConnectionManager connectionManager) {
        super("ConnectingState", connectionManager);
    }

    /**
     * The network's own status is set before the broadcast, so listeners that read the network see
     * LINK_CONNECTING. The event carries the current accumulator and both the current and base
     * session IDs from the session manager.
     */
    private void broadcastLinkConnecting(ConnectionMode connectionMode, WifiNetwork network) {

        network.setConnectionStatus(ConnectionStatus.LINK_CONNECTING);
        OMConnectionEvent connectingEvent = new OMConnectionProgressEvent(ConnectionStatus.LINK_CONNECTING,
                network, connectionMode, 0,
                getAccumulator(), sessionManager.getCurrentSessionId(),
                sessionManager.getBaseSessionId(), null);
        // Delivered on the engine's thread, as its later statuses are, so it cannot arrive after them.
        EventBus.getInstance().broadcast(connectingEvent);

    }

    /** Updates the ConnectionInfo with connection initiation payload data. */
    private void updateConnectionInfo(Payload p) {
        // Only a ConnectionRequestPayload updates the tracker; any other payload leaves it
        // untouched. The tracker first gets the connecting-state notice and then the network, mode
        // and accumulator, in that order.
        if (p instanceof ConnectionRequestPayload) {
            NetworkPayload crp = (ConnectionRequestPayload)p;
            WifiNetwork network = (WifiNetwork) crp.getNetwork();
            ConnectionTracker.getInstance(context)
                    .onConnectingState(getAccumulator());
            ConnectionTracker.getInstance(context)
                    .setConnectionInfo(network, crp.getConnectionMode(),
                            context, getAccumulator(), null);
            // The user-probe flag is copied from the current auth record. With no auth record, the
            // network keeps whatever flag it already had.
            if (network.getCurrentAuthRecord() != null) {
                network.setUserProbeEnabled(network.getCurrentAuthRecord().isThemisUserProbe());
            }
        }
    }

    /*
       Determine if the certificate file uname can be read; if not, the
       network is marked as having an expired certificate and disabled.
     */
    protected static boolean isCertificateError(WifiNetwork network, Context context) {
        // Stays false for networks without an auth config, for non-802.1X networks and when no CA
        // file name is set. Only 802.1X networks that name a CA file reach the certificate reader.
        boolean hasCertError = false;
        if (network.authConfig != null && network.authConfig.is8021X()) {
            String caFileName = null;
            AuthConfig.EapConfig eapConfig = network.authConfig.getEapConfig();
            if (eapConfig != null) {
                caFileName = eapConfig.getCaFileName();
            }
            if (!StringUtils.isNullOrEmpty(caFileName)) {
                CertKey ck = new CertKey(caFileName);
                CertificateKeyReader certReader = new CertificateKeyReader(context);
                String keyUname = certReader.getValidCertUname(ck);
                // A null uname is the only failure signal. The network is then set to
                // CERTIFICATE_EXPIRED and a DISABLE action is recorded before true is returned, so
                // callers see both side effects.
                if (keyUname == null) {
                    network.setConnectionStatus(ConnectionStatus.CERTIFICATE_EXPIRED);
                    recordConnectionEvent(network, ConnectionManager.ConnectionAction.DISABLE);
                    hasCertError = true;
                }
            }
        }
        return hasCertError;
    }

    private Credentials resolveCredentials(WifiNetwork network, ConnectionRequestPayload payload) {

        // get the latest auth record
        NaiCredentialBuilder authRecordInfo = network.getCurrentAuthRecord();

        // The ISEEL algorithm, key version and public key are passed with the session ID and
        // payload credentials to getAuthCreds.
        String sessionId = sessionManager.getCurrentSessionId();
        String algorithm = sessionManager.getISEELAlgorithm();
        String keyVersion = sessionManager.getISEELKeyVersion();
        String publicKey = sessionManager.getISEELPublicKey();
        Credentials creds = payload.getCredentials();
        // authCreds starts empty and is handed to getAuthCreds. The values read back under NAI,
        // PASSWORD and OUTER_NAI are whatever that call left there, and a missing key yields null.
        HashMap<String, String> authCreds = new HashMap<String, String>();
        sessionManager.getAuthCreds(authRecordInfo,
                sessionId,
                creds,
                authCreds,
                publicKey,
                keyVersion,
                algorithm);

        String innerNai = authCreds.get("NAI");
        String password = authCreds.get("PASSWORD");
        String outerNai = authCreds.get("OUTER_NAI");
        Credentials creden;
        // Non-API credentials are rebuilt with the resolved password;
        // API credentials are passed on unchanged.

        if (!creds.isCredentialsFromAPI()) {
            creden =
                    new Credentials(creds.getCustomerPrefix(), creds.getUsername(),
                            password, creds.getDomain(), false);
        } else {
            creden = creds;
        }
        // The inner and outer identities are set on the network in both branches, including for
        // API credentials, and may be null if the map lacked those keys. The login identity is
        // then recorded with the inner NAI and session ID.
        network.setEapInnerIdenity(innerNai);
        network.setEapOuterIdenity(outerNai);
        recordLoginIdentity(authRecordInfo, innerNai, sessionId);

        return creden;
    }

    /**
     * Unlike initiateConnection, this path has no tracker update, certificate check or connect
     * call. The inherited network only gets its LINK_CONNECTING status and broadcast.
     */
    protected void inheritConnection(InheritedConnectionPayload payload) {
        WifiNetwork network = payload.getWifiNetwork();
        // Inherited connections are broadcast with OS connect mode.
        broadcastLinkConnecting(ConnectionMode.OS_CONN, network);
    }

    protected void initiateConnection(ConnectionRequestPayload payload) {
        WifiStateMachine wm = super.getWifiSM();
        WifiNetwork network = (WifiNetwork) payload.getNetwork();

        // Tracker info is recorded before the broadcast and before the certificate check, so an
        // attempt that fails on its certificate is still tracked.
        updateConnectionInfo(payload);

        // Broadcast with the connect mode received in the payload.
        broadcastLinkConnecting(payload.getConnectionMode(), network);

        // If the network object has a certificate error
        // then we shouldnt try connection and will fail
        // instead
        if (isCertificateError(network, context)) {
            // The failure event carries the payload's connection mode and the current accumulator
            // and is posted to the state machine rather than handled here; connect is not called
            // on this path.
            StateMachineEvent connFailedEvent =
                    new ConnectionFailedEvent(ConnectionFailureReason.EAP_CERTIFICATE_FAILURE,
                            payload.getConnectionMode(), network);
            connFailedEvent.setAccumulator(getAccumulator());
            super.postEvent(connFailedEvent);

        } else {
            // For 802.1X access networks, the base session ID is incremented
            // and the credentials are resolved via the session manager.
            // For other access networks the payload credentials are used as they are.
            Credentials creds = payload.getCredentials();
            if (network.getAccessType().equals(AccessType.X8021)) {
                // The increment happens before resolveCredentials reads the current session ID
                // from the session manager.
                sessionManager.incrementBaseSessionId(network.getCurrentAuthRecord());
                creds = resolveCredentials(network, payload);
            }
            wm.connect(network, creds);
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();

        Payload p = super.getPayload();
        // A null payload is only logged; no event is posted, so the attempt does not proceed from
        // this entry.
        if (p == null) {
            JsonLogger.e(logTag, "received null payload during connection initiation");
            return;
        }

        // Dispatch is by payload type. Any other type is logged with its simple class name and
        // otherwise ignored.
        if (p instanceof ConnectionRequestPayload) {
            initiateConnection((ConnectionRequestPayload) p);
        } else if (p instanceof InheritedConnectionPayload) {
            inheritConnection((InheritedConnectionPayload)p);
        } else {
            JsonLogger.e(logTag, String.format("received unknown payload %s during connection initiation",
                    p.getClass().getSimpleName()));
        }
    }
}
