package app.wifi.core;

/**
 * Notifier for {@code DeviceStatusListeners}
 */
class DeviceStatusNotifier implements Runnable {

    final DeviceStatusManager.RegistrationStatusSubscriber owner;
    final DeviceStatusManager.DeviceStatusListener listener;
    final int deviceStatus;

    /**
     * The status is fixed when the notifier is built, not when it runs.
     */
    DeviceStatusNotifier(DeviceStatusManager.RegistrationStatusSubscriber owner, DeviceStatusManager.DeviceStatusListener listener, int deviceStatus) {
        this.owner = owner;
        this.listener = listener;
        this.deviceStatus = deviceStatus;
    }

    @Override
    public void run() {
        listener.onDeviceStatusUpdate(deviceStatus);
    }
}
