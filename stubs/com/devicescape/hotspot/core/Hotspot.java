/*
 * Stand-in for the Devicescape hotspot SDK's Hotspot core (com.devicescape.hotspot.core.Hotspot),
 * which cannot be had. The real core gets its list of hotspots and their accounts from the
 * Devicescape service; this one is handed the list with addHotspot. hotspotLogin matches the
 * connected network's SSID against the list and logs in for real: it fetches the hotspot's probe
 * URL, and when a captive portal answers with a redirect, it fills the login form of the portal
 * page with the account and posts it, then probes again. It reports like the SDK, with local
 * broadcasts to the app: LOGIN_STARTED, then LOGIN_SUCCESSFUL, LOGIN_FAILED, LOGIN_NO_ACCOUNT (SSID
 * not in the list) or LOGIN_NONE_REQUIRED (the probe went through at once), each with the ssid
 * and bssid as extras. Only the members the app calls, plus addHotspot and clearHotspots.
 */
package com.devicescape.hotspot.core;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class Hotspot {

    public static class DeviceIdentifiers {
        public String operatorName;
        public String deviceId;
    }

    public static class CoreConfiguration {
        public int logUploadMode;
        public int maxGreyShade;
    }

    /** One hotspot of the list: its SSID, the probe URL with the text a free connection gets, and the account. */
    private static final class Entry {
        final String ssid;
        final String probeUrl;
        final String onlineText;
        final String username;
        final String password;

        Entry(String ssid, String probeUrl, String onlineText, String username, String password) {
            this.ssid = ssid;
            this.probeUrl = probeUrl;
            this.onlineText = onlineText;
            this.username = username;
            this.password = password;
        }
    }

    private static final String TAG = "DS.Hotspot";
    private static final List<Entry> hotspots = new CopyOnWriteArrayList<>();

    private final Context context;
    private final String uuid = UUID.randomUUID().toString();
    private final String keyStr = UUID.randomUUID().toString().replace("-", "");
    private final AtomicLong sequence = new AtomicLong();

    public Hotspot(Context context, String licence, DeviceIdentifiers ids, CoreConfiguration config, String apiHost,
                   boolean debug) {
        this.context = context;
    }

    /** Hands the core one hotspot of its list. */
    public static void addHotspot(String ssid, String probeUrl, String onlineText, String username, String password) {
        hotspots.add(new Entry(ssid, probeUrl, onlineText, username, password));
    }

    public static void clearHotspots() {
        hotspots.clear();
    }

    public static void initLogging(Context context) {
    }

    public static void hotspotLog(String tag, String message) {
        Log.i(tag, message);
    }

    private static Entry find(SSID ssid) {
        for (Entry entry : hotspots) {
            if (ssid.matches(entry.ssid)) {
                return entry;
            }
        }
        return null;
    }

    private void broadcast(String result, SSID ssid) {
        Intent intent = new Intent("com.devicescape.hotspot." + result);
        intent.setPackage(context.getPackageName());
        intent.putExtra("ssid", ssid.getString());
        intent.putExtra("bssid", ssid.getBssid());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /** Logs in to the connected hotspot on the calling thread and broadcasts the outcome. */
    public void hotspotLogin(WifiInfo wifiInfo) {
        SSID ssid = new SSID(wifiInfo);
        sequence.incrementAndGet();
        broadcast("LOGIN_STARTED", ssid);
        Entry entry = find(ssid);
        if (entry == null) {
            broadcast("LOGIN_NO_ACCOUNT", ssid);
            return;
        }
        String result;
        try {
            Page probe = fetch(entry.probeUrl, null);
            if (probe.isOnline(entry)) {
                result = "LOGIN_NONE_REQUIRED";
            } else if (probe.location == null) {
                result = "LOGIN_FAILED";
            } else {
                Page portal = fetch(resolve(entry.probeUrl, probe.location), null);
                postLoginForm(portal, entry);
                result = fetch(entry.probeUrl, null).isOnline(entry) ? "LOGIN_SUCCESSFUL" : "LOGIN_FAILED";
            }
        } catch (IOException e) {
            hotspotLog(TAG, "login failed: " + e);
            result = "LOGIN_FAILED";
        }
        broadcast(result, ssid);
    }

    /** Fills the first form of the portal page (user name, password, hidden fields) and submits it. */
    private void postLoginForm(Page portal, Entry entry) throws IOException {
        Document page = Jsoup.parse(portal.body, portal.url);
        Element form = page.selectFirst("form");
        if (form == null) {
            throw new IOException("no login form at " + portal.url);
        }
        StringBuilder data = new StringBuilder();
        for (Element input : form.select("input[name]")) {
            String type = input.attr("type").toLowerCase(Locale.US);
            String name = input.attr("name");
            String value = input.attr("value");
            if (type.equals("password")) {
                value = entry.password;
            } else if (type.isEmpty() || type.equals("text") || type.equals("email")) {
                value = entry.username;
            } else if (type.equals("checkbox")) {
                value = value.isEmpty() ? "on" : value;
            }
            if (data.length() > 0) {
                data.append('&');
            }
            data.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        String action = form.absUrl("action");
        if (action.isEmpty()) {
            action = portal.url;
        }
        if (form.attr("method").equalsIgnoreCase("post")) {
            fetch(action, data.toString());
        } else {
            fetch(action + (action.contains("?") ? "&" : "?") + data, null);
        }
    }

    private static String resolve(String base, String location) throws IOException {
        return new URL(new URL(base), location).toString();
    }

    private static final class Page {
        String url;
        int code;
        String location;
        String body = "";

        boolean isOnline(Entry entry) {
            return code == 200 && entry.onlineText != null && body.contains(entry.onlineText);
        }
    }

    /** GET (postData null) or POST of a form, without following redirects. */
    private static Page fetch(String url, String postData) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        if (postData != null) {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(postData.getBytes(StandardCharsets.UTF_8));
            out.close();
        }
        Page page = new Page();
        page.url = url;
        page.code = connection.getResponseCode();
        page.location = connection.getHeaderField("Location");
        InputStream in = page.code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        if (in != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            page.body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
        connection.disconnect();
        return page;
    }

    public void hotspotDisconnect(boolean userInitiated) {
        hotspotLog(TAG, "disconnect");
    }

    public boolean hotspotEasywifiNetworkEnable(int networkId, boolean enable) {
        return true;
    }

    public void hotspotSetRegistration(Context context, int status) {
        hotspotLog(TAG, "registration status " + status);
    }

    public void hotspotUploadLogs() {
        hotspotLog(TAG, "log upload requested");
    }

    public boolean hotspotSetDnsServers(List<InetAddress> servers) {
        return servers != null;
    }

    public String hotspotKeyStr() {
        return keyStr;
    }

    public String hotspotUuid() {
        return uuid;
    }

    /** The number of the latest login attempt. */
    public long hotspotGetSequence() {
        return sequence.get();
    }

    /** A signature of this device's id and key, as hex of their SHA-256. */
    public String hotspotGetSig() {
        try {
            byte[] digest = java.security.MessageDigest.getInstance("SHA-256")
                    .digest((uuid + keyStr).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** No hotspot of this list asks for terms and conditions. */
    public String hotspotGetTC(byte[] ssid, String bssid) {
        return null;
    }

    /** Accepts the terms of a listed hotspot; false for a network not in the list. */
    public boolean hotspotAcceptTC(byte[] ssid, String bssid) {
        return find(new SSID(new String(ssid, StandardCharsets.UTF_8))) != null;
    }

    public void hotspotLocationUpdate(double latitude, double longitude, Double altitude, float accuracy,
                                      Object address, SSID ssid, Object extra) {
        hotspotLog(TAG, "location " + latitude + "," + longitude + " for " + ssid);
    }
}
