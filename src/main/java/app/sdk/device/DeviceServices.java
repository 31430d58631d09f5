package app.sdk.device;

import android.content.Context;

import app.network.NetworkCollectionManager;

/**
 * Device services the auto-connect uses: the network detection (periodic Wi-Fi scanning) and the
 * motion setting of the active preference profile.
 */
public final class DeviceServices {

    private static volatile boolean movingConfigFlag = false;

    private DeviceServices() {
    }

    /**
     * Stops the periodic scanning; the next scan request starts it again.
     */
    public static void stopDetection(Context context) {
        NetworkCollectionManager.getInstance(context).stopScan();
    }

    /**
     * Whether the device is configured as moving (e.g. on a train), from the preference profile.
     */
    public static void setMovingConfigFlag(boolean moving) {
        movingConfigFlag = moving;
    }
}
