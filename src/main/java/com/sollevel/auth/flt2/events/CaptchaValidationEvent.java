package com.sollevel.auth.flt2.events;

import app.device.AppConstants;

import com.sollevel.auth.flt2.payload.Flt2AuthPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The user solved the captcha: the authentication goes on in the gateway session that the lookup
 * opened, at the server it started from with the session id (";jsessionid=...").
 */
public class CaptchaValidationEvent extends StateMachineEvent {

    public CaptchaValidationEvent(String jSessionId, String originatingServer) {
        super("CaptchaValidationEvent");
        payload = new Flt2AuthPayload(originatingServer + ";jsessionid=" + jSessionId, AppConstants.USER_AGENT, false);
    }
}
