package com.sollevel.osplugin.location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

/**
 * Asks Google Play services whether the device's location settings let the app find Wi-Fi
 * networks; a screen that implements ResultCallback&lt;LocationSettingsResult&gt; gets the
 * answer and can show the system's dialog that turns location on.
 */
public final class LocationHelper {

    private static LocationHelper instance;

    private final Context context;

    private LocationHelper(Context context) {
        this.context = context;
    }

    public static synchronized LocationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LocationHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void requestLocationEnable(Activity activity) {
        final GoogleApiClient client = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
        client.connect();
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(LocationRequest.create().setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY))
                .setAlwaysShow(true)
                .build();
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(client, request);
        final ResultCallback<LocationSettingsResult> callback = activity instanceof ResultCallback
                ? (ResultCallback<LocationSettingsResult>) activity : null;
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult settingsResult) {
                try {
                    if (callback != null) {
                        callback.onResult(settingsResult);
                    }
                } finally {
                    client.disconnect();
                }
            }
        });
    }
}
