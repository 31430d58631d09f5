/*
 * Stores a toggled auto-connect preference through ActiveProfileManager, which is obtained with
 * the application context, and accepts the change.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Context;
import android.preference.Preference;

import app.policy.ActiveProfileManager;

class AutoConnectPreferenceChangeListener implements Preference.OnPreferenceChangeListener{
    final AutoConnectSettingsActivity activity;

    AutoConnectPreferenceChangeListener(AutoConnectSettingsActivity autoConnectSettingsActivity) {
        activity = autoConnectSettingsActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Context applicationContext = activity.getApplicationContext();
        // Assumes a Boolean value; any other type throws ClassCastException.
        boolean autoConnect = (boolean) newValue;

        ActiveProfileManager.getInstance(applicationContext).setAutoconnect(autoConnect);

        // Returning true lets the preference persist the new value.
        return true;
    }
}
