package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * Ends the FHIS state machine from any state.
 */
public class ExitEvt extends StateMachineEvent {

	public ExitEvt() {
		super("ExitEvt");
	}
}
