/*
 * Closes its dialog on any button press, whatever index is passed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener
{
    final DebugActivity activity;

    DismissListener(final DebugActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
