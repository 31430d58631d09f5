/*
 * Pairs the source and target state of one transition; TransitionTable keys it by event class and
 * source state.
 */
package com.sollevel.statemachine;

/**
 * Individual state transition class
 *
 */
final class StateTransition
{
	private BaseState fromState;
	private BaseState toState;
	
	public StateTransition(BaseState aFromState, BaseState aToState)
	{
		fromState = aFromState;
		toState = aToState;
	}
	
	public BaseState getFromState()
	{
		return fromState;
	}
	
	public BaseState getToState()
	{
		return toState;
	}
	@Override
	public String toString()
	{
		// Throws if either state is null, since getName is called on both.
		return new StringBuffer().append("from: ").append(fromState.getName()).append(" to: ").append(toState.getName()).toString();
	}
}
