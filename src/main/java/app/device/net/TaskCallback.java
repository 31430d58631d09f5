package app.device.net;

/**
 * The kinds of VPN the app can run; VpnManager makes the VpnApi for one.
 */
public enum TaskCallback {
    OPENVPN
}
