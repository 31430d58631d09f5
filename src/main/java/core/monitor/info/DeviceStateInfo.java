package core.monitor.info;

/**
 * State of the device when the system dropped a connection.
 */
public class DeviceStateInfo {

    private final boolean powerSaveMode;

    public DeviceStateInfo(boolean powerSaveMode) {
        this.powerSaveMode = powerSaveMode;
    }

    public boolean isPowerSaveMode() {
        return powerSaveMode;
    }
}
