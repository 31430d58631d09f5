package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The GIS logoff is over, whatever its outcome.
 */
public class LogoffDoneEvt extends StateMachineEvent {

    public LogoffDoneEvt() {
        super("LogoffDoneEvt");
    }
}
