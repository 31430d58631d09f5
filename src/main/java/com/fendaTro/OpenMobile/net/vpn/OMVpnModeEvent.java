package com.fendaTro.OpenMobile.net.vpn;

import com.sollevel.events.OMEvent;

/**
 * Broadcast when the user picked a VPN mode: 0 on demand, 1 always on the provider's networks.
 */
public class OMVpnModeEvent extends OMEvent {
    private final int vpnMode;

    public OMVpnModeEvent(int vpnMode) {
        this.vpnMode = vpnMode;
    }

    public int getVpnMode() {
        return vpnMode;
    }
}
