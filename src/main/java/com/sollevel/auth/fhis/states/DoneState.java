package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * This is a FHIS Done state. 
 * 
 *
 */
public class DoneState extends FhisBaseState
{

	/**
	 * Adds no behaviour of its own; the name passed up identifies the state.
	 */
	public DoneState(StateMachine stateMachine) {
		super("DoneState", stateMachine);
	}

}
