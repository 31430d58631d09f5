/*
 * Positive-button handler for a NetworksActivity dialog. On click it only writes a UI log entry
 * tagged with NetworksActivity.TAG, without changing any activity state.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import sdk.core.util.Logger;

class OkClickListener implements android.content.DialogInterface.OnClickListener
{

    /**
     * @param activity parent activity
     */
    OkClickListener(NetworksActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.ui(NetworksActivity.TAG, "user OK'ed");
    }

    final NetworksActivity activity;

}
