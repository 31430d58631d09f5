/*
 * Maps screen that reports connectivity from the connection utility and forwards connect and
 * disconnect status changes to the base maps activity. The progress listener is registered in
 * onResume and removed in onPause, so updates arrive only while the screen is in the foreground.
 */
package com.fendaTro.OpenMobile.Ui;

import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.bramevel.ui.activity.MapsActivity;

import app.autoconnect.BaseNetwork;
import app.autoconnect.ConnectionManager.ConnectionStatusListener;

public class IpassMapsActivity extends MapsActivity implements ConnectionStatusListener {

    @Override
    protected boolean isConnected() {
        return ConnectionUtil.isWiFiConnected() ||  ConnectionUtil.isMobileConnected();
    }

    @Override
    public void onConnectionStatusChanged(int status, int detail,
                    BaseNetwork network, int errorCode, int failRetryCount, Object extra) {
        boolean connected = false;
        // 111 = connected, 112 = disconnected
        switch (status) {
            // Status 111 sets connected and falls into the 112 case, so both call
            // onConnectivityChanged, with true and false; other statuses are ignored.
            case 111:
                connected = true;
                // fall through
            case 112:
                super.onConnectivityChanged(connected);
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ConnectionUtil.unregisterConnectionProgressListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionUtil.registerConnectionProgressListener(this);
    }
}
