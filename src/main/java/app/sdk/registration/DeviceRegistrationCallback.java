package app.sdk.registration;

/**
 * Told when CNC changes the registration status of this device (activate, suspend, resume,
 * deactivate), so that the app can show it.
 */
public interface DeviceRegistrationCallback {
    void handleDeviceRegistrationStatusChange(int deviceStatus, boolean registered);
}
