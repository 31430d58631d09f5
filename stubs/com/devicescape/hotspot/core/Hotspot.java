/*
 * Stand-in for the Devicescape hotspot SDK's Hotspot core (com.devicescape.hotspot.core.Hotspot),
 * which cannot be had. The real core is built with the app's licence and checks it; this one
 * cannot verify a licence and so refuses every one: its constructor throws, and no core is ever
 * made. The instance members the app calls are here for the build only and refuse as well; the
 * static logging members write to the Android log.
 */
package com.devicescape.hotspot.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.util.Log;

import java.net.InetAddress;
import java.util.List;

public class Hotspot {

    public static class DeviceIdentifiers {
        public String operatorName;
        public String deviceId;
    }

    public static class CoreConfiguration {
        public int logUploadMode;
        public int maxGreyShade;
    }

    public Hotspot(Context context, String licence, DeviceIdentifiers ids, CoreConfiguration config, String apiHost,
                   boolean debug) {
        throw refused();
    }

    private static IllegalStateException refused() {
        return new IllegalStateException("Devicescape licence refused");
    }

    public static void initLogging(Context context) {
    }

    public static void hotspotLog(String tag, String message) {
        Log.i(tag, message);
    }

    public void hotspotLogin(WifiInfo wifiInfo) {
        throw refused();
    }

    public void hotspotDisconnect(boolean userInitiated) {
        throw refused();
    }

    public boolean hotspotEasywifiNetworkEnable(int networkId, boolean enable) {
        throw refused();
    }

    public void hotspotSetRegistration(Context context, int status) {
        throw refused();
    }

    public void hotspotUploadLogs() {
        throw refused();
    }

    public boolean hotspotSetDnsServers(List<InetAddress> servers) {
        throw refused();
    }

    public String hotspotKeyStr() {
        throw refused();
    }

    public String hotspotUuid() {
        throw refused();
    }

    public long hotspotGetSequence() {
        throw refused();
    }

    public String hotspotGetSig() {
        throw refused();
    }

    public String hotspotGetTC(byte[] ssid, String bssid) {
        throw refused();
    }

    public boolean hotspotAcceptTC(byte[] ssid, String bssid) {
        throw refused();
    }

    public void hotspotLocationUpdate(double latitude, double longitude, Double altitude, float accuracy,
                                      Object address, SSID ssid, Object extra) {
        throw refused();
    }
}
