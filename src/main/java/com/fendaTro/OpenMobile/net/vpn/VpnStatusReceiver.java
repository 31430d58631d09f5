/*
 * Receives VPN status broadcasts and copies the "status" and "detailstatus" extras into the owning
 * OpenVpnController. It then republishes both on the EventBus as an OMVpnStatusEvent and logs
 * them.
 */
package com.fendaTro.OpenMobile.net.vpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.core.events.EventBus;
import app.device.Logger2;

/**
 * Defines the Broadcast Receiver which receives the vpn state from the OpenVPNService.
 */
class VpnStatusReceiver extends BroadcastReceiver {
    final OpenVpnController owner;

    VpnStatusReceiver(OpenVpnController owner) {
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When an extra is missing, getStringExtra returns null, which overwrites the earlier
        // value and is passed on in the event.
        owner.status = intent.getStringExtra("status");
        owner.detailStatus = intent.getStringExtra("detailstatus");
        EventBus.getInstance().broadcast(new OMVpnStatusEvent(owner.status, owner.detailStatus));
        Logger2.i(OpenVpnController.logTag,"Status:",owner.status,"Detailed Status:",owner.detailStatus);
    }
}
