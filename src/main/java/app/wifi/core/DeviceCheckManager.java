package app.wifi.core;

/**
 * The device's registration status as the screens see it (DeviceStatusManager keeps it), with
 * listeners told of its changes.
 */
public interface DeviceCheckManager {

    /**
     * 1 registered, 3 suspended.
     */
    int getDeviceStatus();

    void registerDeviceStatusListener(DeviceStatusManager.DeviceStatusListener listener);

    void removeDeviceStatusListener(DeviceStatusManager.DeviceStatusListener listener);
}
