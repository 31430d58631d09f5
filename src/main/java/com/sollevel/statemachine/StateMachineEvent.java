package com.sollevel.statemachine;

import app.core.accumulator.Accumulator;

import com.sollevel.events.OMEvent;

/**
 * @class StateMachineEvent
 * State machine event class
 * 
 * This is the base class for all state machine events.
 *
 */

public abstract class StateMachineEvent extends OMEvent {

	// event payload
	protected Payload payload;

	// event context
	private StateContext context;

    // event accumulator object
    private Accumulator accumulator;

	protected final String name;

	public StateMachineEvent(String eventName) {
		this.name = eventName;
	}

	/**
     * get the event accumulator object
     * 
     * @param none
     * @return Accumulator object
     */
    public Accumulator getAccumulator() {
    	return accumulator;
    }
    
	/**
	 * get the event context object
	 * 
	 * @param none
	 * @return StateContext object
	 */
	public StateContext getContext() {
		return context;
	}

	/**
	 * get the event name
	 * 
	 * @param none
	 * @return event name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * get the event payload object
	 * 
	 * @param none
	 * @return Payload object
	 */
	public Payload getPayload() {
		return payload;
	}

	/**
	 * set the event accumulator object
	 * 
	 * @param event accumulator object
	 * @return none
	 */
	public void setAccumulator(Accumulator accumulator) {
		this.accumulator = accumulator;
	}

}
