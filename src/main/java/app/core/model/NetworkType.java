package app.core.model;

/**
 * Kind of network a connection runs over: Wi-Fi or mobile data (MDS).
 */
public enum NetworkType {
    Undefined,
    WIFI,
    MDS
}
