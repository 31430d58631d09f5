/*
 * Carries the start of an authentication run: either an HTTP response already received or a URL to
 * start from. It also holds the AmIOn response text, the TLS protocols to use, and whether login
 * over a non-https URL is allowed.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.Payload;

import net.ralmero.HttpResponse2;

public class AuthStartPayload extends Payload {
    private final boolean allowedInSecureLogin;
    private final String amIOnResponse;
    private HttpResponse2 httpResponseData;
    private String[] tlsProtocols;
    private String startUrl;

    /**
     * With this constructor the start URL stays null, so getStartUrl returns null.
     */
    public AuthStartPayload(HttpResponse2 httpResponseData, String amIOnResponse, String[] tlsProtocols, boolean allowedInSecureLogin) {
        this.httpResponseData = httpResponseData;
        this.amIOnResponse = amIOnResponse;
        this.tlsProtocols = tlsProtocols;
        this.allowedInSecureLogin = allowedInSecureLogin;
    }

    /**
     * With this constructor the HTTP response stays null, so getHttpResonseData returns null.
     */
    public AuthStartPayload(String startUrl, String amIOnResponse, String[] tlsProtocols, boolean allowedInSecureLogin) {
        this.startUrl = startUrl;
        this.amIOnResponse = amIOnResponse;
        this.tlsProtocols = tlsProtocols;
        this.allowedInSecureLogin = allowedInSecureLogin;
    }

    public boolean getAllowedInSecureLogin() {
        return this.allowedInSecureLogin;
    }

    public String getAmIOnresponse() {
        return this.amIOnResponse;
    }

    public HttpResponse2 getHttpResonseData() {
        return this.httpResponseData;
    }

    public String getStartUrl() {
        return this.startUrl;
    }

    public String[] getTLSProtocols() {
        return this.tlsProtocols;
    }
}
