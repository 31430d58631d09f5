/*
 * Reports the device's power state from PowerManager: whether Doze (deep or light idle) applies to
 * this app, whether the device is interactive, whether battery saver is on, and a standby
 * condition that combines blocked network requests with an interactive device. Each check is gated
 * on the API level that introduced it and answers false on older releases.
 */
package app.device;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;

import java.lang.reflect.Method;

import net.ralmero.NetworkRequestUtils;

public class DozeUtil
{
    private static final String TAG = "iPass.DozeUtil";

    /**
     * Before Marshmallow this always returns false.
     */
    public static boolean isDozing(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            // An app exempt from battery optimizations is reported as not dozing even while the
            // device is idle, so the idle checks are skipped.
            if (pm.isIgnoringBatteryOptimizations(context.getPackageName()))
            {
                Logger2.i(TAG, "DOZE: Ignoring battery optimizations");
                return false;
            }

            // Deep idle is checked before light idle; either one returns true.
            if (pm.isDeviceIdleMode())
            {
                Logger2.i(TAG, "DOZE: In deep idle mode");
                return true;
            }

            if (isLightIdleMode(pm))
            {
                Logger2.i(TAG, "DOZE: In light idle mode");
                return true;
            }

            Logger2.i(TAG, "DOZE: Not in idle mode");
        }

        return false;
    }

    /**
     * The {@link PowerManager#isLightDeviceIdleMode} method is hidden in the Android API, so we need to
     * fall back to use reflection to invoke the method.
     * @return {@code true} if the light device idle mode is active, {@code false} otherwise or if an error occurs.
     */
    @TargetApi(Build.VERSION_CODES.N)
    private static boolean isLightIdleMode(PowerManager powerManager)
    {
        // Light idle exists only from Nougat on; on older releases, or when the reflective call
        // fails, the result is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                Method isLightIdleModeMethod = powerManager.getClass().getMethod("isLightDeviceIdleMode");
                return (Boolean) isLightIdleModeMethod.invoke(powerManager);
            }
            catch (final Exception e)
            {
                // Log that something went wrong, then fall through to the return false below
                Logger2.e(TAG, "Exception trying to get light idle mode: " + e.toString());
            }
        }

        return false;
    }

    public static boolean isInteractive(Context context)
    {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (pm != null)
        {
            // API 21 and later use isInteractive and older releases fall back to isScreenOn; a
            // missing PowerManager yields false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pm.isInteractive())
            {
                Logger2.i(TAG, "Device is interactive");
                return true;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && pm.isScreenOn())
            {
                Logger2.i(TAG, "Screen is on");
                return true;
            }
        }

        return false;
    }

    public static boolean isPowerSavingModeEnabled(Context mContext)
    {
        boolean powerSaveMode = false;

        if (mContext != null)
        {
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);

            // Battery saver is read only from Lollipop on; a null context or a null PowerManager
            // gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && pm != null)
            {
                powerSaveMode = pm.isPowerSaveMode();
            }
        }

        return powerSaveMode;
    }

    public static boolean isStandByMode(Context context)
    {
        // True only on Marshmallow or later, when network requests are blocked and the device is
        // also interactive.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && NetworkRequestUtils.areNetworkRequestsBlocked(context) && isInteractive(context);
    }

}
