package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The FHIS lookup failed with the given code.
 */
public class LookupFailedEvt extends StateMachineEvent {

	private final int errorCode;

	public LookupFailedEvt(int errorCode) {
		super("LookupFailedEvt");
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
