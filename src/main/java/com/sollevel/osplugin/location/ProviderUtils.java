package com.sollevel.osplugin.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;

/**
 * Whether the device can locate itself: a location provider is on, and the app holds the
 * location permissions.
 */
public final class ProviderUtils {

    private ProviderUtils() {
    }

    /**
     * True when the GPS or the network location provider is enabled.
     */
    public static boolean isAnyProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * True when the fine or the coarse location permission is granted.
     */
    public static boolean isLocationPermissionApproved(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || granted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * From Android Q location in the background needs its own permission; before, the location
     * permission covers it.
     */
    public static boolean isBackgroundLocationPermissionApproved(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return granted(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        return isLocationPermissionApproved(context);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
