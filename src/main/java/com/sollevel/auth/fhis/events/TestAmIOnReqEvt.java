/*
 * Defines the "TestAmIOnReqEvt" event, whose ErrorPayload holds the error code that
 * TestAmIOnState.onEnter reads, or the payload's default when no code is given.
 */
package com.sollevel.auth.fhis.events;

import com.sollevel.auth.fhis.payloads.ErrorPayload;
import com.sollevel.statemachine.StateMachineEvent;

public class TestAmIOnReqEvt extends StateMachineEvent {

	public TestAmIOnReqEvt()
	{
			super("TestAmIOnReqEvt");
			payload = new ErrorPayload();
	}
	
	public TestAmIOnReqEvt(int error)
	{
			super("TestAmIOnReqEvt");
			payload = new ErrorPayload(error);
	}	
}
