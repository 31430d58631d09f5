/*
 * Dialog click handler that, for any button, dismisses the activity's permissionDialog when one is
 * set.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener
{
    final NetworksActivity activity;

    DismissClickListener(NetworksActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        if (activity.permissionDialog != null)
        {
            activity.permissionDialog.dismiss();
        }
    }

}
