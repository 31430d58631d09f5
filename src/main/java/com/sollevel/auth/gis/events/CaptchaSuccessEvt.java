package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The captcha was solved; the payload that a subclass sets carries what the login needs next.
 */
public class CaptchaSuccessEvt extends StateMachineEvent {

    public CaptchaSuccessEvt(String name) {
        super(name);
    }
}
