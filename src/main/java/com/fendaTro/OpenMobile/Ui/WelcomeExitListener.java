/*
 * Closes the welcome screen and sends its task to the background, whichever dialog button was
 * pressed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class WelcomeExitListener implements DialogInterface.OnClickListener 
{
    final WelcomeActivity  activity;

    WelcomeExitListener(WelcomeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface  dialog, int which) 
    {
        activity.finish();
        activity.moveTaskToBack(true);
    }
}
