/*
 * Manages excluded Wi-Fi networks on top of BaseNetworksPrefActivity, showing the current excluded
 * SSIDs beside a recent list from getAuthSSIDList. Adding passes the clicked row's SSID tag
 * through onAddSsid to the base class and then to ConnectionUtil.excludeNetwork. Removing drops
 * the SSID from the exclusion list and puts it back in the recent table.
 */
package com.fendaTro.OpenMobile.Ui;

import android.os.Bundle;
import android.view.View;

import app.device.Logger2;
import app.device.StringUtils;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;

import de.telekom.gca.R;

import java.util.List;

public class ExcludeNetListActivity extends BaseNetworksPrefActivity
{
    private static String TAG="OM.ExcludeNetListActivity";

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
        // Null or empty SSIDs are ignored, so neither the base list nor the exclusion store
        // changes.
        if (!StringUtils.isNullOrEmpty(ssid) )
        {
            super.onAddSsid(ssid);
            ConnectionUtil.excludeNetwork(ssid);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferred_networks_layout);
        setTitle(R.string.excluded_list);
        List<String> excludedList = ConnectionUtil.getExcludedNetworks();
        List<String> recentList = this.getAuthSSIDList();
        String epmty = this.getString(R.string.excluded_networks_summary);
        String recentSummary = String.format(getString(R.string.recent_networks_excluded_summary));
        initLayout(excludedList, epmty, recentList, recentSummary);
    }

    @Override
    public void onRemovePreferred(View v)
    {
        if (v != null)
        {
            String ssidToken = (String)v.getTag();
            Logger2.i(TAG, "onClick:", ssidToken);
            ConnectionUtil.removeNetworkFromExcluded(ssidToken);
            // The removed SSID is added back as a recent row before the base class handles the
            // removal.
            inflateandAddRow(R.layout.recent_ssid_item, container, ssidToken, recentTable);
            super.onRemovePreferred(v);
        }
    }
}
