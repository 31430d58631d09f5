package com.sollevel.auth.fhis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * The outcome of the am-I-on test after the FHIS actions: 22000, 22100, 22200 or 22300 when the
 * connection is free, else the failure code.
 */
public class TestAmIOnResultEvt extends StateMachineEvent {

	private final int code;

	public TestAmIOnResultEvt(int code) {
		super("TestAmIOnResultEvt");
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
