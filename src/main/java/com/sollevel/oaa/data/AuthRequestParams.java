package com.sollevel.oaa.data;

/**
 * The body of an OAA auth request, sent as JSON: the session, the network (SSID as UTF-8 hex,
 * BSSID without colons), the auth method, the start time (UTC) and the user's NAI and password.
 */
public class AuthRequestParams {

    private String sessionId;
    private String ssid;
    private String bssid;
    private String eap;
    private String timestamp;
    private String username;
    private String password;

    public AuthRequestParams(String sessionId, String ssid, String bssid, String eap, String timestamp,
                             String username, String password) {
        this.sessionId = sessionId;
        this.ssid = ssid;
        this.bssid = bssid;
        this.eap = eap;
        this.timestamp = timestamp;
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The parameters for the log, without the password.
     */
    public String getLogString() {
        return "sessionId=" + sessionId + ", ssid=" + ssid + ", bssid=" + bssid + ", eap=" + eap
                + ", timestamp=" + timestamp + ", username=" + username;
    }
}
