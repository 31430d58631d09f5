package app.types;

/**
 * Transport a network can be requested on; NONE while no transport is requested.
 */
public enum TransportType {
    NONE,
    TRANSPORT_NETWORK_WIFI,
    TRANSPORT_NETWORK_CELLULAR
}
