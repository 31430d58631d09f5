/*
 * Runnable that, on Lollipop or later, copies the DNS servers of the Wi-Fi transport network into
 * the helper's hotspot and then calls doHotspotLogin. If the transport network or its link
 * properties are missing, it posts a failure message to the shared DSHelper.handler and returns
 * without logging in. Below Lollipop it goes straight to the login.
 */
package com.sollevel.auth.devicescape;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.os.Build;
import android.os.Message;

import connection.NetworkTransportHelper;
import app.device.DeviceUtils;

import com.sollevel.jsonlog.logger.JsonLogger;

class DSSetDnsTask implements Runnable
{
    final DSHelper helper;

    DSSetDnsTask(DSHelper helper) {
        super();
        this.helper = helper;
    }

    private void sendFailureMessage()
    {
        // Report the failed login to the helper's handler
        Message msg = new Message();
        // Both failure paths send the same what and arg1 values, so the handler cannot tell which
        // lookup failed.
        msg.what = 1;
        msg.arg1= 255;
        DSHelper.handler.sendMessage(msg);
    }

    @Override
    public void run()
    {
        // Set DNS servers from the link properties of the Wi-Fi transport network
        if (DeviceUtils.getAndroidSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            Network transportNetwork = NetworkTransportHelper.getInstance(helper.context).getTransportNetwork();
            // We must get wifi transport network object and only then we can proceed else set failure message
            if (transportNetwork == null) {
                JsonLogger.e("OM.DSHelper", "Wifi TransportNetwork not Available");
                sendFailureMessage();
                return;
            } else {
                ConnectivityManager m = (ConnectivityManager)helper.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                LinkProperties linkProperties = m.getLinkProperties(transportNetwork);
                if (linkProperties != null) {
                    // The boolean result is only logged, and the login goes ahead even when it is
                    // false.
                    boolean result = helper.hotspot.hotspotSetDnsServers(linkProperties.getDnsServers());
                    JsonLogger.i("OM.DSHelper", new Object[]{"hotspotSetDnsServers status=", result});
                } else {
                    JsonLogger.e("OM.DSHelper", "LinkProperties not available");
                    sendFailureMessage();
                    return;
                }
            }
        }

        helper.doHotspotLogin();
    }
}
