package com.sollevel.oaa.data;

/**
 * What is kept of one OAA session until the server has taken it: the auth request (without its
 * password) and the stop request, with the dialer id and counter the password is rebuilt from.
 */
public class SessionData {

    private String sessionId;
    private String dialerId;
    private String dialerCounter;
    private AuthRequestParams authRequestParams;
    private SessionStopRequestParams sessionStopRequestParams;

    public SessionData(String sessionId, String dialerId, String dialerCounter) {
        this.sessionId = sessionId;
        this.dialerId = dialerId;
        this.dialerCounter = dialerCounter;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getDialerId() {
        return dialerId;
    }

    public String getDialerCounter() {
        return dialerCounter;
    }

    public AuthRequestParams getAuthRequestParams() {
        return authRequestParams;
    }

    public void setAuthRequestParams(AuthRequestParams authRequestParams) {
        this.authRequestParams = authRequestParams;
    }

    public SessionStopRequestParams getSessionStopRequestParams() {
        return sessionStopRequestParams;
    }

    public void setSessionStopRequestParams(SessionStopRequestParams sessionStopRequestParams) {
        this.sessionStopRequestParams = sessionStopRequestParams;
    }
}
