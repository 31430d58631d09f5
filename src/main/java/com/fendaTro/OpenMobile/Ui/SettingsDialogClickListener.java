/*
 * Refreshes the usage preference on the settings screen when a button of the attached dialog is
 * pressed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

@SuppressWarnings("unused")
class SettingsDialogClickListener implements DialogInterface.OnClickListener
{

    final SettingsPreferenceActivity activity;

    SettingsDialogClickListener(SettingsPreferenceActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
            // The button index in which is ignored, so every button of the dialog triggers the
            // same refresh.
            activity.refreshUsagePreference();
    }
}
