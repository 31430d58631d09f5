/*
 * Handles any dialog button press by asking the settings activity to refresh its usage preference,
 * whichever button was pressed.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class SettingsResetClickListener implements DialogInterface.OnClickListener {
    final SettingsPreferenceActivity activity;

    SettingsResetClickListener(SettingsPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        activity.refreshUsagePreference();
    }
}
