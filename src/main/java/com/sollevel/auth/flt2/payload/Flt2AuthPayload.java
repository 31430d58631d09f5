package com.sollevel.auth.flt2.payload;

/**
 * Where the FLT2 authentication goes next: the URL to fetch for the gateway's GIS reply, and the
 * user agent to send.
 */
public class Flt2AuthPayload extends Flt2Payload {

    private final String nextUrl;
    private final String userAgent;

    public Flt2AuthPayload(String nextUrl, String userAgent, boolean dynPassword) {
        super(dynPassword);
        this.nextUrl = nextUrl;
        this.userAgent = userAgent;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public String getUserAgent() {
        return userAgent;
    }
}
