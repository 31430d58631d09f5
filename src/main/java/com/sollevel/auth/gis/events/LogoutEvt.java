package com.sollevel.auth.gis.events;

import com.sollevel.auth.gis.payload.LogoutPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * Logs off from the gateway at the logoff URL of the login.
 */
public class LogoutEvt extends StateMachineEvent {

    public LogoutEvt(LogoutPayload logoutPayload) {
        super("LogoutEvt");
        payload = logoutPayload;
    }
}
