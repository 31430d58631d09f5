package com.sollevel.oaa.data;

/**
 * The body of an OAA session stop request, sent as JSON: the session, the network, the Wi-Fi
 * bytes received and sent during it, its duration in seconds, the auth method, the stop time
 * (UTC) and the user's NAI.
 */
public class SessionStopRequestParams {

    private String sessionId;
    private String ssid;
    private String bssid;
    private long rxBytes;
    private long txBytes;
    private long duration;
    private String eap;
    private String timestamp;
    private String username;

    public SessionStopRequestParams(String sessionId, String ssid, String bssid, long rxBytes, long txBytes,
                                    long duration, String eap, String timestamp, String username) {
        this.sessionId = sessionId;
        this.ssid = ssid;
        this.bssid = bssid;
        this.rxBytes = rxBytes;
        this.txBytes = txBytes;
        this.duration = duration;
        this.eap = eap;
        this.timestamp = timestamp;
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getLogString() {
        return "sessionId=" + sessionId + ", ssid=" + ssid + ", bssid=" + bssid + ", rxBytes=" + rxBytes
                + ", txBytes=" + txBytes + ", duration=" + duration + ", eap=" + eap + ", timestamp=" + timestamp
                + ", username=" + username;
    }
}
