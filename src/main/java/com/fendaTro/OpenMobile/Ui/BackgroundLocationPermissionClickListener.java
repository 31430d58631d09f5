/*
 * On a view click, asks for fine and background location permission together in one request from
 * the networks activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class BackgroundLocationPermissionClickListener implements View.OnClickListener {

    final NetworksActivity activity;

    BackgroundLocationPermissionClickListener(NetworksActivity na) {
        activity=na;
    }
    @Override
    public void onClick(View v) {
        // The activity's permission-result callback receives 16 as the request code.
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION},
                16);
    }
}
