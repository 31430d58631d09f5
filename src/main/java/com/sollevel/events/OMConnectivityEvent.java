package com.sollevel.events;

import android.os.Parcel;
import android.os.Parcelable;


import app.core.state.ConnectionState;

/**
 * A connectivity event carrying the connection state, the network type and
 * the source of the event.
 * <p/>
 * Parcelable implementation for OMConnectivityEvent.
 */
public class OMConnectivityEvent extends OMEvent {

    public static final Parcelable.Creator<OMConnectivityEvent> CREATOR = new OMConnectivityEventCreator();

    private ConnectionState connectionState;
    private String networkType;
    /**
     * Defaults to APP. The Parcel constructor does not read a source, so an event rebuilt from a
     * parcel reports APP.
     */
    private ConnectivitySource source = ConnectivitySource.APP;

    /**
     * Parcelable implementation.
     */
    public OMConnectivityEvent(Parcel parcel) {
        // The state travels as an enum ordinal, so reordering ConnectionState changes how parcels
        // decode. An ordinal out of range throws ArrayIndexOutOfBoundsException.
        int stateOrdinal = parcel.readInt();
        this.connectionState = stateOrdinal < 0 ? null : ConnectionState.values()[stateOrdinal];
        this.networkType = parcel.readString();
    }

    /**
     * Default ConnectivitySource is APP.
     *
     * @param status - ConnectionState
     * @param type   - Network type.
     */
    public OMConnectivityEvent(ConnectionState status, String type) {
        connectionState = status;
        networkType = type;
    }

    /**
     * Connectivity event using connection status, network type and connectivity source parameters
     *
     * @param status - ConnectionState
     * @param type   - network type
     * @param source - ConnectivitySource
     */
    public OMConnectivityEvent(ConnectionState status, String type, ConnectivitySource source) {
        connectionState = status;
        networkType = type;
        this.source = source;
    }


    public ConnectionState getConnectionState() {
        return connectionState;
    }

    public String getNetworkType() {
        return networkType;
    }

    public ConnectivitySource getSource() {
        return source;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: state ordinal first, then
        // networkType.
        dest.writeInt(null != connectionState ? connectionState.ordinal() : -1);
        dest.writeString(networkType);
    }

    /**
     * The origin of this connectivity event is OS or APP
     */
    public enum ConnectivitySource {OS, APP}
}
