package app.core.state;

/**
 * The state of the device's connection as the app's listeners see it (connectivity events, usage
 * tracking, records). OMConnectivityEvent sends it by ordinal, so constants are only ever added at
 * the end.
 */
public enum ConnectionState {
    DISCONNECTED,
    LINK_CONNECTING,
    ASSOCIATION_FAILED,
    IP_CONFIG_FAILED,
    RECEIVED_IP,
    CHECKING_CONNECTVITY,
    AMION_FAILED,
    CONNECTED_WALLED,
    NETWORK_REQUEST_BLOCKED,
    LOGGING_IN,
    LOGIN_SUCCESS,
    LOGIN_FAILED,
    CONNECTED,
    ONLINE,
    AUTO_DISCONNECT,
    USER_DISCONNECT,
    RE_LOGIN
}
