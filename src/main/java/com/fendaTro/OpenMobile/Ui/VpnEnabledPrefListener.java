/*
 * Preference listener that reacts only to the VPN enable key. When the active profile reports VPN
 * enabled, it shows the settings scroll view, refreshes the VPN state and asks for VPN permission;
 * otherwise it hides the view.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.SharedPreferences;
import android.view.View;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.ViewUtils;

import app.policy.ActiveProfileManager;

import de.telekom.gca.R;

class VpnEnabledPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    final VpnSettingsActivity activity;

    VpnEnabledPrefListener(VpnSettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        if (key != null && key.equals(App.getContext().getString(R.string.pref_vpn_enable)))
        {
            // Reads the enabled state from ActiveProfileManager rather than from the
            // sharedPreferences argument.
            if (ActiveProfileManager.getInstance(App.getContext()).isVpnEnabled())
            {
                ViewUtils.setVisibility(activity.scrollView, View.VISIBLE);
                activity.refreshVpnState();
                activity.requestVpnPermission();
            }
            else
            {
                ViewUtils.setVisibility(activity.scrollView, View.GONE);
            }
        }
    }

}
