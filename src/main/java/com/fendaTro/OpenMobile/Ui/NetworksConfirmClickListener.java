/*
 * Dialog click handler that starts the activity's battery-optimization exemption request and then
 * dismisses permissionDialog when it is set.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class NetworksConfirmClickListener implements DialogInterface.OnClickListener
{

    final NetworksActivity activity;

    NetworksConfirmClickListener(NetworksActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.requestBatteryOptimizationExemption();

        if (activity.permissionDialog != null)
        {
            activity.permissionDialog.dismiss();
        }
    }

}
