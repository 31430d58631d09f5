package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * This is a FHIS Exit state. 
 * 
 *
 */
public class ExitState extends FhisBaseState
{

	/**
	 * Adds no behaviour of its own; the name passed up identifies the state.
	 */
	public ExitState(StateMachine stateMachine) {
		super("ExitState", stateMachine);
	}

}
