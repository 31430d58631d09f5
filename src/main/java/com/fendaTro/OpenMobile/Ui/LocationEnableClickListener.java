/*
 * On a click, asks LocationHelper to request that location be turned on, with the networks
 * activity as the host.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import com.sollevel.osplugin.location.LocationHelper;

class LocationEnableClickListener implements View.OnClickListener{
    final NetworksActivity activity;

    LocationEnableClickListener(NetworksActivity na){
        activity=na;
    }
    @Override
    public void onClick(View v) {
        LocationHelper.getInstance(activity.getApplicationContext()).requestLocationEnable(activity);
    }
}
