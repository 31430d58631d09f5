package com.sollevel.statemachine;

import java.util.TimerTask;

/**
 * TimeoutTask class
 *
 * Constructs the timeout tasks executed on timer expiration.
 *
 */
class TimeoutTask extends TimerTask {

	// state machine info
	final StateMachine machine;
	final StateTimeout stateTimeout;

	/**
	 * @desc    Constructor
	 * @param   StateMachine
	 * @param   StateTimeout
	 * @return  none
	 */
	TimeoutTask(StateMachine machine, StateTimeout stateTimeout) {
		this.machine = machine;
		this.stateTimeout = stateTimeout;
	}

	/**
	 * @desc    run method to be implemented by the task object
	 * @param   none
	 * @return  none
	 */
	public void run() {
		machine.handleTimeout(stateTimeout.getState());
	}

}
