package com.fendaTro.OpenMobile.net.vpn;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.device.Logger2;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Used to bind to and handle events from the OpenVPNService
 */
class VpnServiceConnection implements ServiceConnection {

    final OpenVpnController owner;


    VpnServiceConnection(OpenVpnController owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast only holds for a binder returned by OpenVPNService. Binding to any other
        // service throws ClassCastException.
        OpenVPNService.LocalBinder binder = (OpenVPNService.LocalBinder) service;
        // We want to grab the Service reference returned to this connection
        owner.vpnService = binder.getService();
        Logger2.i(OpenVpnController.logTag, "connected to openvpn service");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Drops the reference so the owner does not keep calling a service whose process went
        // away.
        owner.vpnService = null;
        Logger2.e(OpenVpnController.logTag, "disconnected from openvpn service");
    }
}
