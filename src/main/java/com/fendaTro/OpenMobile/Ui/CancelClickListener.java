/*
 * Dialog button handler that only logs that the user cancelled the prompt; no connection or
 * browser state is changed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import sdk.core.util.Logger;

/**
 * Logs that the user cancelled the prompt.
 */
class CancelClickListener implements DialogInterface.OnClickListener
{
    final CaptchaBrowserActivity activity;

    CancelClickListener(CaptchaBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        Logger.ui("OM.BrowserActivity", "user cancelled prompt");
    }
}
