/*
 * Builds the connection preferences in code rather than from XML. The root screen holds two nested
 * preference screens, favorites first and excluded networks second. Each carries an explicit
 * intent that opens its list activity when tapped, with a title and summary from resources.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceScreen;

import de.telekom.gca.R;

public class ConnectionPreferenceActivity extends BasePrefsActivity {
    private PreferenceScreen createExcludeListPreference() {
        PreferenceScreen excludeListPref =  getPreferenceManager().createPreferenceScreen(this);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setPackage(this.getPackageName());
        // setClass fixes the target component explicitly; the package set above names this same
        // application.
        i.setClass(this, ExcludeNetListActivity.class);
        excludeListPref.setIntent(i);
        excludeListPref.setTitle(R.string.conn_pref_exclude_net_list);
        excludeListPref.setSummary(getResources().getString(R.string.excluded_networks_summary));
        return excludeListPref;
    }

    private PreferenceScreen createFavoritesPreference() {
        PreferenceScreen favoritesPref =  getPreferenceManager().createPreferenceScreen(this);
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setPackage(this.getPackageName());
        // Same explicit-intent pattern as the exclude list, pointing at FavoriteListActivity.
        i.setClass(this, FavoriteListActivity.class);
        favoritesPref.setIntent(i);
        favoritesPref.setTitle(R.string.favorites_list);
        favoritesPref.setSummary(getResources().getString(R.string.conn_pref_love_list_summary));
        return favoritesPref;
    }

    private PreferenceScreen createRootScreen(){
        PreferenceScreen root =  getPreferenceManager().createPreferenceScreen(this);
        // Entries appear in the order they are added: favorites first, then excluded networks.
        root.addPreference(createFavoritesPreference());
        root.addPreference(createExcludeListPreference());
        
        return root;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
        setTitle(R.string.conn_pref);

        // The whole screen is replaced by the generated root, so no XML preference layout is
        // loaded here.
        setPreferenceScreen(createRootScreen());
    }
}
