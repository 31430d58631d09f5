package com.sollevel.auth.fhis.states;

import com.sollevel.statemachine.StateMachine;

/**
 * This is a FHIS Authentication Idle state. 
 * 
 *
 */
public class IdleState extends FhisBaseState
{

	/**
	 * Adds no behaviour of its own; the name passed up identifies the state.
	 */
	public IdleState(StateMachine stateMachine) {
		super("IdleState", stateMachine);
	}
	
}
