package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The discovery found the gateway's login URL; the credentials go there next.
 */
public class LoginEvt extends StateMachineEvent {

    public LoginEvt(LoginPayload loginPayload) {
        super("LoginEvt");
        payload = loginPayload;
    }
}
