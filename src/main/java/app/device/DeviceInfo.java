package app.device;

/**
 * The name under which part of the app asks DeviceUtils for the device's facts
 * (DeviceInfo.getAndroidSdkVersion() and the like): the same static methods, inherited.
 */
public class DeviceInfo extends DeviceUtils {

    private DeviceInfo() {
    }
}
