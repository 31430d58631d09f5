package com.sollevel.statemachine;

import android.content.Context;

import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;

/**
 * BaseState class
 *
 * Base class for any state that implements State interface.
 *
 */
public abstract class BaseState implements State {

	// the name of this state
	protected final String name;

	// context object 
	private StateContext context;

	// current state running?
	private boolean active;

	// accumulator reference for rollup purpose
	protected Accumulator accumulator;

	// state machine instance
	protected final StateMachine machine;

    // holds payload defined by specific module
	protected Payload payload;
	
	// owner name represents the module name in the stats
	public final String ownerName;

	// state name for the stats purpose
	public final String stateName;

	// Context Object
	public final Context appContext;

	/**
	 * Constructor
	 */
	public BaseState(String name, StateMachine machine) {

		// get the application context from machine
		appContext = machine.getAppContext();
		
		this.name = name;
		this.ownerName = (null != machine.getOwnerName()) ? machine.getOwnerName() : name; 
		this.stateName = name;
		this.machine = machine;

	}

	/**
	 * @desc set the current active state
	 */
	final void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * add a child accumulator to a parent accumulator
	 * @param accumulator
	 * @return boolean
	 */
	protected boolean addAccumulator(Accumulator accumulator) {
	    if (this.accumulator == null || accumulator == null) {
	        return false;
	    } else {
	        this.accumulator.addAccumulator(accumulator);
	        return true;
	    }
	}
	
	/**
	 * add a leaf accumulator to a parent accumulator
	 * @param accumulator
	 * @return boolean
	 */
	protected boolean addLeafAccumulator(LeafAccumulator accumulator) {
	    if (this.accumulator == null || accumulator == null) {
	        return false;
	    } else {
	        this.accumulator.addLeafAccumulator(accumulator);
	        return true;
	    }
	}

	/**
	 * Override equals() and compare state names to ensure state equality.
	 * @param other
	 * @return
	 */
	@Override
	public boolean equals(Object other) {
		if (other == null || !(other instanceof BaseState)) {
			return false;
		}
		BaseState o = (BaseState)other;
		return this.name.equals(o.name);
	}

	/**
	 * get the accumulator object
	 * 
	 * @param none
	 * @return Accumulator object
	 */
	public Accumulator getAccumulator() {
	    return accumulator;
	}

	/**
	 * @desc get the name of this state
	 * @return state name
	 */
	public final String getName() {
		return name;
	}

	/**
	 * @desc get the payload object
	 * @return Payload
	 */
	public Payload getPayload() {
		return payload;
	}

	/**
	 * handles what happens on the onLeave transition for the state
	 */
	public void onExit() {
	}

	/**
	 * handles what happens on the onEnter transition for the state
	 */
	public void onEnter() {
	}

	/**
	 * handles what happens on timeout occurring in the state
	 */
	public void onTimeout() {
	}

	/**
	 * check the current state
	 * @return boolean
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * posts a state machine event to the machine's handler thread
	 * @param StateMachineEvent
	 * @return boolean
	 */
	protected boolean postEvent(StateMachineEvent stateEvent) {
		boolean success = false;
		if (machine != null) {
			success = machine.postEvent(stateEvent);
		}
		return success;
	}

	/**
	 * posts a state machine event to the machine's handler thread with delay in ms
	 * @param StateMachineEvent
	 * @param long
	 * @return boolean
	 */
	protected boolean postEvent(StateMachineEvent stateEvent, long delayMillis) {
		boolean success = false;
		if (machine != null) {
			success = machine.postEvent(stateEvent, delayMillis);
		}
		return success;
	}

	/**
	 *  set the accumulator object
	 * 
	 * @param accumulator object
	 * @return none
	 */
	public void setAccumulator(Accumulator accumulator) {
	    this.accumulator = accumulator;
	}

	/**
	 * @desc set the context object for this state
	 * @param StateContext
	 */
	public void setContext(StateContext context) {
		this.context = context;
	}
	
	/**
	 *  set the payload object
	 * 
	 * @param payload object
	 * @return none
	 */
	public void setPayload(Payload payload) {
	    this.payload = payload;
	}

	/**
	 * get the state name
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * @desc    update the value of the key in the accumulator object.
	 * @param   key, value
	 * @return  boolean
	 */
	protected boolean updateValue(String key, String value) {
		if (accumulator == null) {
			return false;
		} else {
			accumulator.updateValue(key, value);
			return true;
		}
	}

}
