package com.sollevel.auth;

import app.device.AmIOnEntry;

import net.ralmero.HttpResponse2;

import java.util.ArrayList;

/**
 * What an Authenticator is handed to log in: the am-I-on entries of the directory (the probe URL
 * and the text a free connection answers with) and, when the probe has already been made, its
 * response (the portal's redirect or login page).
 */
public class LoginRequest {

    private final HttpResponse2 httpResponse;
    private final ArrayList<AmIOnEntry> amIOnList;

    public LoginRequest() {
        this(null, null);
    }

    public LoginRequest(ArrayList<AmIOnEntry> amIOnList) {
        this(null, amIOnList);
    }

    public LoginRequest(HttpResponse2 httpResponse, ArrayList<AmIOnEntry> amIOnList) {
        this.httpResponse = httpResponse;
        this.amIOnList = amIOnList;
    }

    public ArrayList<AmIOnEntry> getAmIOnList() {
        return amIOnList;
    }

    public HttpResponse2 getHttpResponse() {
        return httpResponse;
    }
}
