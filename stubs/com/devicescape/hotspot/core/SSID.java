/*
 * Stand-in for the Devicescape hotspot SDK's SSID (com.devicescape.hotspot.core.SSID), which
 * cannot be had: a network name with the BSSID it was seen with, made from a name or from the
 * Wi-Fi connection info. Only the members the app calls.
 */
package com.devicescape.hotspot.core;

import android.net.wifi.WifiInfo;

import java.nio.charset.StandardCharsets;

public class SSID {

    private final String name;
    private final String bssid;

    public SSID(String name) {
        this.name = unquote(name);
        this.bssid = null;
    }

    public SSID(WifiInfo info) {
        this.name = unquote(info.getSSID());
        this.bssid = info.getBSSID();
    }

    /** Android reports a UTF-8 name in double quotes; the quotes are not part of the name. */
    static String unquote(String name) {
        if (name != null && name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            return name.substring(1, name.length() - 1);
        }
        return name;
    }

    public String getString() {
        return name;
    }

    public byte[] getBytes() {
        return name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
    }

    public String getBssid() {
        return bssid;
    }

    @Override
    public String toString() {
        return name + (bssid != null ? " (" + bssid + ")" : "");
    }
}
