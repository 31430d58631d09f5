/*
 * Sends the user to usage-access settings through the settings activity when any button of its
 * dialog is pressed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class ReloadSettingsListener implements DialogInterface.OnClickListener
{
    final SettingsPreferenceActivity activity;

    ReloadSettingsListener(final SettingsPreferenceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        activity.openUsageAccessSettings();
    }
}
