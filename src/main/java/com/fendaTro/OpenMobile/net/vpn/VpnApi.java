package com.fendaTro.OpenMobile.net.vpn;

import android.content.Context;

/**
 * Interface for VPN api controller classes. Do not expect to use all of the methods of this api
 * for implementing all controller candidates.
 */
public interface VpnApi {

    /**
     * Returns whether setup succeeded. uninitialize is its counterpart.
     */
    boolean initialize(Context context);

    /**
     * Connect to a vpn server.
     */
    void launchVpn() throws VpnException;

    /**
     * Disconnect from the vpn server.
     */
    void disconnectVpn();

    boolean isConnected();

    boolean isConnecting();

    String getDetailStatus();

    void uninitialize();
}
