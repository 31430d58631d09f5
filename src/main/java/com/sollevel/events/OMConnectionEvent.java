package com.sollevel.events;

import android.annotation.SuppressLint;

import app.core.accumulator.Accumulator;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.model.NetworkType;

import connection.ConnectionRecord;

/**
 * Various connection events such as connecting, connected, etc..
 *
 */
@SuppressLint("ParcelCreator")
public class OMConnectionEvent extends OMEvent {

    /**
     * Final fields shared by the progress and result subclasses. Each event is fixed once it is
     * built.
     */
    private final ConnectionStatus status;
    private final ConnectionRecord network;
    private final ConnectionMode connectionMode;
    private final NetworkType networkType; // network type
    private final Accumulator accumulator;
    private final int statusCode;
    private final String currentSessionId;
    private final String baseSessionId;
    /**
     * Untyped extras, so readers have to cast them.
     */
    private final Object extras;

    /**
     * Default constructor for OMConnectionEvent. The network type is taken
     * from the network, or Undefined if there is no network.
     *
     * @param status         - The status of the connection.
     * @param network        - The connected network/connection type.
     * @param connectionMode - The connection mode of the connection, manual, auto, etc.
     */
    public OMConnectionEvent(ConnectionStatus status, ConnectionRecord network,
                             ConnectionMode connectionMode, int result,
                             Accumulator accumulator, String currentSessionId,
                             String baseSessionId, Object extras) {
        super();
        this.status = status;
        this.network = network;
        this.connectionMode = connectionMode;
        // The type is taken from the record once, at construction. It is Undefined when the
        // network is null.
        this.networkType = (network != null) ? network.getNetworkType() : NetworkType.Undefined;
        // The parameter named result is stored as statusCode.
        this.statusCode = result;
        this.accumulator = accumulator;
        this.currentSessionId = currentSessionId;
        this.baseSessionId = baseSessionId;
        this.extras = extras;
    }

    /**
     *
     * @return The accumulator object for the connection status.
     */
    public Accumulator getAccumulator() {
        return accumulator;
    }

    /**
     * @return The base session id.
     */
    public String getBaseSessionId() {
        return baseSessionId;
    }

    /**
     * @return The connection mode of the applicable status.
     */
    public ConnectionMode getConnectionMode() {
        return connectionMode;
    }

    /**
     * @return The current session id.
     */
    public String getCurrentSessionId() {
        return currentSessionId;
    }

    /**
     * @return Any extra data attached to the event.
     */
    public Object getExtras() {
        return extras;
    }

    /**
     *
     * @return The connection record for the operation.
     */
    public ConnectionRecord getNetwork() {
        return network;
    }

    /**
     *
     * @return The network type for the operation.
     */
    public NetworkType getNetworkType() {
        return networkType;
    }

    /**
     *
     * @return The ConnectionStatus for the operation.
     */
    public ConnectionStatus getStatus() {
        return status;
    }

    /**
     * @return The status code of the event.
     */
    public int getStatusCode() {
        return statusCode;
    }
}
