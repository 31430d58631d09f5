/*
 * Preference screen with one auto-connect checkbox loaded from pref_auto_connect. onCreate sets
 * the checkbox from DirectoryManager's stored auto-connect flag, then hands user changes to
 * AutoConnectPreferenceChangeListener.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;

import app.policy.DirectoryManager;

import de.telekom.gca.R;

public class AutoConnectSettingsActivity extends PreferenceActivity
{
    private CheckBoxPreference autoConnectCheckbox;

    private void refreshAutoConnectCheckbox()
    {
        autoConnectCheckbox.setChecked(DirectoryManager.getInstance(getApplicationContext()).isAutoConnect());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_auto_connect);
        // The key must match the one in pref_auto_connect, or this returns null and the next two
        // calls throw.
        autoConnectCheckbox = (CheckBoxPreference)getPreferenceManager().findPreference("autoconnect_checkbox");
        // The checkbox reflects the stored flag before the change listener is attached.
        refreshAutoConnectCheckbox();

        autoConnectCheckbox.setOnPreferenceChangeListener(new AutoConnectPreferenceChangeListener(this));
    }
}
