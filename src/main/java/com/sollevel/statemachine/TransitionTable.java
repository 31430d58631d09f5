package com.sollevel.statemachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.sollevel.jsonlog.logger.JsonLogger;

/**
 * Transition table class that contains all transitions defined for a state machine.  The transition itself can be a from any known state to another.
 *
 */
final class TransitionTable
{

	final String keyFormat = "%s.%s";
	private final String logTag = "OM.TransitionTable";

	/**
	 * There should be no overlap between two transitions.  Since an specific
	 * event is only valid for a set of states.
	 */
	protected HashMap<String, EventTransition> transitions = new HashMap<String, EventTransition>();
	protected List<Class<? extends StateMachineEvent>> eventClasses = new ArrayList<Class<? extends StateMachineEvent>>();

	private StateTransition findTransition(BaseState currentState, StateMachineEvent event)
	{
		// Keys join the event class name with the state's toString, e.g. "a.b.FooEvent.Idle" for a
		// state that prints "Idle".
		String key = String.format(keyFormat, event.getClass().getName(), currentState);
		EventTransition currentTransition = transitions.get(key);
		if (currentTransition == null) // try a global specification?
		{
			// A transition registered from a state printing "AnyState" applies to every state, but
			// only when no exact entry exists.
			key = String.format(keyFormat, event.getClass().getName(), "AnyState");
			currentTransition = transitions.get(key);
		}
		return currentTransition == null ? null : currentTransition.getTransition();
	}
	/**
	 * To add transition for a particular event.
	 * @param aTransition
	 * @param associateEvent any subclass of StateMachineEvent
	 */
	public void addTransitionForEvent(StateTransition aTransition, Class<? extends StateMachineEvent> associateEvent)
	{
		String key = String.format(keyFormat, associateEvent.getName(), aTransition.getFromState());
		// The first registration wins; a later one for the same event and from-state is logged and
		// dropped.
		if (transitions.containsKey(key))
		{
			// we already have transition defined for event on from state.
			String message = String.format("ignoring duplicate transition: key %s exists already", key);
			JsonLogger.e(logTag, message);
			return;
		}
		EventTransition et = new EventTransition(associateEvent, aTransition);
		transitions.put(key, et);
		// Each event class is listed once, in order of first registration.
		if (!eventClasses.contains(associateEvent))
		{
			eventClasses.add(associateEvent);
		}
	}

	/**
	 * Returns the next transition to be performed while receiving the specified
	 * event.
	 * @param currentState
	 * @param event
	 */
	public StateTransition getNextTransition(BaseState currentState, StateMachineEvent event)
	{
		// An empty table returns null without logging.
		if (transitions.isEmpty())
		{
			return null;
		}
		StateTransition next = findTransition(currentState, event);

		if (next == null)
		{
			JsonLogger.i(logTag, String.format("no transition from current state: %s for event %s", currentState.getName(), event.getName()));
		}
		return next;
	}

	/**
	 * Test if the event is part of this transition table.
	 * @param event
	 */
	public boolean isMyEvent(StateMachineEvent event)
	{
		// Compares exact runtime classes, so a subclass of a registered event is not recognised.
		return eventClasses.contains(event.getClass())?true:false;
	}
	
	/**
	 * Outputs the values inside this transition table.
	 */
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		// The output order follows HashMap iteration, not registration order.
		for (String key : transitions.keySet())
		{
			EventTransition et = transitions.get(key);
			sb.append(et != null ? et.toString() : "\n MISSING EVENT-TRANSITION PAIR").append("\n");
		}
		return sb.toString();
	}
}
