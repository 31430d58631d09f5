package com.sollevel.statemachine;

/**
 * Holds an individual class event and corresponding transition
 *
 */
final class EventTransition {

	/**
	 * transition for the state
	 */
	final StateTransition transition;
	
	/**
	 * class of the state machine event
	 */
	final Class<? extends StateMachineEvent> eventClass;

	public EventTransition(Class<? extends StateMachineEvent> eventClass, StateTransition transition) {
		this.eventClass = eventClass;
		this.transition = transition;
	}

	/** 
	 * get the corresponding transistion of an event-state
	 * @param none
	 * @return StateTransition
	 */
	public StateTransition getTransition() {
		return transition;
	}

	/**
	 * get the string representation of an event-state
	 * @return String event class/transition string
	 */
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Evt: ").append(eventClass.getName()).append(" ").append(transition.toString());
		return stringBuffer.toString();
	}

}
