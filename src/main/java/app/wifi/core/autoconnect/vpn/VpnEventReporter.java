package app.wifi.core.autoconnect.vpn;

/**
 * Receives the start and the end of each VPN session.
 */
public interface VpnEventReporter {

    void reportVPNSessionEnd(double sessionBytesTx, double sessionBytesRx, double duration);

    void reportVPNSessionStart(VpnInfo vpnInfo, boolean mIsCLInitialized, String restoreController);
}
