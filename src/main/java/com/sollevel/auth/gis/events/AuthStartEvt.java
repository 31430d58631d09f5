package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.AuthStartPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Starts a GIS login with its discovery.
 */
public class AuthStartEvt extends StateMachineEvent {

    public AuthStartEvt(AuthStartPayload authStartPayload) {
        super("AuthStartEvt");
        payload = authStartPayload;
    }
}
