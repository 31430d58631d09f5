/*
 * Dialog click handler that asks the system for fine location permission, marks the app session as
 * started and dismisses the activity's permissionDialog.
 */
package com.fendaTro.OpenMobile.Ui;

import android.Manifest;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

import com.fendaTro.OpenMobile.App;

class LocationPermissionClickListener implements DialogInterface.OnClickListener
{
    final NetworksActivity activity;

    LocationPermissionClickListener(NetworksActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The grant result arrives later, asynchronously, in the activity's
        // onRequestPermissionsResult with request code 100.
        ActivityCompat.requestPermissions(
                activity, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 100);
        App.sessionStarted = true;

        if (activity.permissionDialog != null)
        {
            activity.permissionDialog.dismiss();
        }
    }

}
