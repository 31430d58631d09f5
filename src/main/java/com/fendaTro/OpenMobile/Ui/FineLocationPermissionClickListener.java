/*
 * On a click, requests fine location permission from the networks activity with request code 100.
 * It then marks the app session as started and dismisses the snackbar if it is visible.
 */
package com.fendaTro.OpenMobile.Ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.fendaTro.OpenMobile.App;

class FineLocationPermissionClickListener implements View.OnClickListener{

    final NetworksActivity activity;

    FineLocationPermissionClickListener(NetworksActivity na){
        activity=na;
    }
    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                100);
        App.sessionStarted=true;
        // Covers a snackbar that was never created.
        if(activity.snackbar!=null && activity.snackbar.isShown() ){
            activity.snackbar.dismiss();
        }
    }
}
