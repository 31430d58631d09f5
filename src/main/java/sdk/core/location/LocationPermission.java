package sdk.core.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether the app may read the location: fine or coarse location granted. Before Android M the
 * permission is granted at install and counts as held.
 */
public class LocationPermission {
    private static LocationPermission instance;
    private final Context context;

    private LocationPermission(Context context) {
        this.context = context;
    }

    public static synchronized LocationPermission getInstance(Context context) {
        if (instance == null) {
            instance = new LocationPermission(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
