/*
 * Checked exception holding only a message; VpnApi.launchVpn declares it.
 */
package com.fendaTro.OpenMobile.net.vpn;

public class VpnException extends Exception {
    public VpnException(String message) {
        super(message);
    }
}
