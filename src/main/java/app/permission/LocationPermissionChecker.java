package app.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Tells whether the app may see the Wi-Fi networks around it, which needs a location permission
 * from Android M on.
 */
public class LocationPermissionChecker {

    private static LocationPermissionChecker instance;

    private final Context context;

    private LocationPermissionChecker(Context context) {
        this.context = context;
    }

    public static synchronized LocationPermissionChecker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationPermissionChecker(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean hasLocationPermission() {
        return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
