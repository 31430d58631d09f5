package app.core.model;

/**
 * Who started a connection: the OS (a connection found already made), the user, or the app's
 * auto-connect. The order matches the codes 0 to 3 of ErrorCodeMapper.connTypeCode.
 */
public enum ConnectionMode {
    UNINITIALIZED,
    OS_CONN,
    USER_CONN,
    AUTO_CONN
}
