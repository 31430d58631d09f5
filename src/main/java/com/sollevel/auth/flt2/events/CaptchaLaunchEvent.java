package com.sollevel.auth.flt2.events;

import com.sollevel.auth.flt2.payload.CaptchaPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The FLT2 lookup found a session that needs a captcha.
 */
public class CaptchaLaunchEvent extends StateMachineEvent {

    public CaptchaLaunchEvent(String jSessionId, String originatingServer) {
        super("CaptchaLaunchEvent");
        payload = new CaptchaPayload(jSessionId, originatingServer);
    }
}
