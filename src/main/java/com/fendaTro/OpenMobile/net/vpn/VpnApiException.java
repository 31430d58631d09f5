/*
 * Checked exception holding only a message; VpnManager throws it when no API instance exists.
 */
package com.fendaTro.OpenMobile.net.vpn;

public class VpnApiException extends Exception {
    public VpnApiException(String message) {
        super(message);
    }
}
