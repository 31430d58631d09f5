/*
 * Manages favourite Wi-Fi networks on the shared network-list base, listing the preferred SSIDs
 * beside recent personal SSIDs. Adding takes the SSID from the clicked row's tag and stores it
 * with ConnectionUtil before the base class updates the list. Removing deletes it from the
 * preferred set and returns it to the recent table.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.view.View;

import app.device.Logger2;
import app.device.StringUtils;

import de.telekom.gca.R;

import java.util.List;

public class FavoriteListActivity extends BaseNetworksPrefActivity
{
    private static String TAG="OM.LoveListActivity";
    @Override
    public void onAddPreferred(View v)
    {
        if (v != null)
        {
            super.onAddPreferred(v);
            String ssidToken = (String)v.getTag();
            Logger2.i(TAG, "onClick:", ssidToken);
            onAddSsid(ssidToken);
        }
    }

    @Override
    protected void onAddSsid(String ssid)
    {
        // Null or empty SSIDs are skipped entirely; unlike the excluded list, here the SSID is
        // stored before the base class handles it.
        if (!StringUtils.isNullOrEmpty(ssid) )
        {
            com.fendaTro.OpenMobile.connection.ConnectionUtil.addPreferredNetwork(ssid);
            super.onAddSsid(ssid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferred_networks_layout);
        setTitle(R.string.favorites_list);
        List<String> favoriteList = com.fendaTro.OpenMobile.connection.ConnectionUtil.getPreferredNetworks();
        List<String> recentList = this.getPersonalSSIDList();
        // String.format with no arguments only applies format escapes, such as turning %% into %.
        String empty = String.format(getString(R.string.favorite_networks_summary));
        String recentSummary = String.format(getString(R.string.recent_networks_favorites_summary));
        initLayout(favoriteList, empty, recentList, recentSummary);
    }

    @Override
    public void onRemovePreferred(View v)
    {
        if (v != null)
        {
            String ssidToken = (String)v.getTag();
            Logger2.i(TAG, "onClick:", ssidToken);
            com.fendaTro.OpenMobile.connection.ConnectionUtil.removePreferredNetwork(ssidToken);
            inflateandAddRow(R.layout.recent_ssid_item, container, ssidToken, recentTable);
            super.onRemovePreferred(v);
        }
    }
}
