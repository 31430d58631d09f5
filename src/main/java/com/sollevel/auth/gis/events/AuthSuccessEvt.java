package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * A GIS login succeeded with the given code; the logoff and redirection URLs of the gateway's
 * reply may be null.
 */
public class AuthSuccessEvt extends StateMachineEvent {

    private final String logOffUrl;
    private final int code;
    private final String redirectionUrl;

    public AuthSuccessEvt(String logOffUrl, int code, String redirectionUrl) {
        super("AuthSuccessEvt");
        this.logOffUrl = logOffUrl;
        this.code = code;
        this.redirectionUrl = redirectionUrl;
    }

    public String getLogOffUrl() {
        return logOffUrl;
    }

    public int getCode() {
        return code;
    }

    public String getRedirectionUrl() {
        return redirectionUrl;
    }
}
