/*
 * Preference screen for the VPN settings, built from an XML resource after a theme is applied to
 * the host activity.
 */
package com.fendaTro.OpenMobile.Ui.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import de.telekom.gca.R;

public class VpnPrefFragment extends PreferenceFragment {

    @Override
    public void onCreate ( Bundle savedBundle ) {
        super.onCreate(savedBundle);
        getActivity().setTheme(R.style.vpn_fragment_theme);
        addPreferencesFromResource(R.xml.pref_vpn);
    }
}
