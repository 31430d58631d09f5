package app.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Facts about the device and its Android release.
 */
public class DeviceUtils {

    protected DeviceUtils() {
    }

    public static int getAndroidSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getAndroidRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The device's Settings.Secure.ANDROID_ID; null when the device has none.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The id the app reports for the device (its "guid"): a GUID derived from the ANDROID_ID, as
     * stable as the ANDROID_ID without giving it away.
     */
    public static String getSecuredDeviceId(Context context) {
        String androidId = StringUtils.null2Empty(getAndroidId(context));
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * One line naming the device and its Android release, for crash reports.
     */
    public static String getDescription() {
        return String.format("manufacturer=%s model=%s device=%s android=%s sdk=%d build=%s",
                Build.MANUFACTURER, Build.MODEL, Build.DEVICE, Build.VERSION.RELEASE,
                Build.VERSION.SDK_INT, Build.DISPLAY);
    }

    /**
     * Android 6.0 as first released (API 23, release "6.0"), whose Wi-Fi scans come back empty
     * while location is off.
     */
    public static boolean isFaultyMarshmallowReleaseVersion() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M && "6.0".equals(Build.VERSION.RELEASE);
    }
}
