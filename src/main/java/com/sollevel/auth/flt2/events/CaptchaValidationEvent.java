package com.sollevel.auth.flt2.events;

import com.sollevel.auth.flt2.payload.CaptchaPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The user solved the captcha; the session goes on to be validated with the gateway.
 */
public class CaptchaValidationEvent extends StateMachineEvent {

    public CaptchaValidationEvent(String jSessionId, String originatingServer) {
        super("CaptchaValidationEvent");
        payload = new CaptchaPayload(jSessionId, originatingServer);
    }
}
