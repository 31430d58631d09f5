package com.sollevel.statemachine;

/**
 * AnyState - placeholder state representing any state
 *
 */
public final class AnyState extends BaseState {

	/**
	 * Constructor
	 * @param machine
	 */
	public AnyState(StateMachine machine) {
		super("AnyState", machine);
	}

	@Override
	public void onEnter() { };
	@Override
	public void onExit() { };

}
