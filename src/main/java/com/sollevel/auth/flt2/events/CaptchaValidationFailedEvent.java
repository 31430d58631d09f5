package com.sollevel.auth.flt2.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The captcha was not solved: 26006 (failed, or no captcha screen) or 26007 (timeout).
 */
public class CaptchaValidationFailedEvent extends StateMachineEvent {

    private final int errorCode;

    public CaptchaValidationFailedEvent(int errorCode) {
        super("CaptchaValidationFailedEvent");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
