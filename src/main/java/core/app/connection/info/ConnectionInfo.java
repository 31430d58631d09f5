package core.app.connection.info;

/**
 * What the engine knows of a connection when it reports it: whether the network showed a captive
 * portal and whether the device was saving power. It rides as the extra of a connection status.
 */
public class ConnectionInfo {

    private final boolean captivePortalCapability;
    private final boolean powerSaveMode;

    public ConnectionInfo(boolean captivePortalCapability, boolean powerSaveMode) {
        this.captivePortalCapability = captivePortalCapability;
        this.powerSaveMode = powerSaveMode;
    }

    public boolean hasCaptivePortalCapability() {
        return captivePortalCapability;
    }

    public boolean isPowerSaveMode() {
        return powerSaveMode;
    }
}
