/*
 * Click handler for the VPN gateway buttons, where each button's view id is its index into
 * gatewayButtons and gateways.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import com.fendaTro.OpenMobile.App;

import app.policy.ActiveProfileManager;
import app.policy.VpnHost;

class VpnHostClickListener implements View.OnClickListener
{
    final VpnSettingsActivity activity;
    
    VpnHostClickListener(VpnSettingsActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v)
    {
        // Ids at or above the array length are ignored. Example: id 1 checks gatewayButtons[1] and
        // stores the host name of gateways.get(1) in the active profile.
        if(v != null && v.getId() < activity.gatewayButtons.length) {
            int whichGatewayWasChecked = v.getId();
            activity.gatewayButtons[whichGatewayWasChecked].setChecked(true);
            VpnHost vpnHost = (VpnHost)activity.gateways.get(whichGatewayWasChecked);
            ActiveProfileManager.getInstance(App.getContext()).setVpnHostName(vpnHost.getHostName());
        }
    }
    
}
