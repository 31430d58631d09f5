package com.sollevel.statemachine;

/**
 * StateTimeout contains information about the time out interval associated after
 * action routine for a given state.  {@link BaseState}
 *
 */
final class StateTimeout
{
	private int timeout;
	private BaseState state;
	
	/**
	 * The interval and state are stored as given, with no range check, so zero or negative
	 * intervals are kept unchanged.
	 */
	public StateTimeout(int interval, BaseState associateState)
	{
		timeout = interval;
		state = associateState;
	}
	
	/**
	 * Return state that caused time out.
	 */
	public BaseState getState()
	{
		return state;
	}
	
	/**
	 * Returns the timeout interval for this StateTimeout.
	 */
	public int getTimeout()
	{
		return timeout;
	}
}
