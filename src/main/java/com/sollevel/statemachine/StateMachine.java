package com.sollevel.statemachine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import app.device.DeviceInfo;

import com.sollevel.jsonlog.logger.JsonLogger;

import java.util.HashMap;
import java.util.Timer;

/**
 * StateMachine
 *
 * A class representing the extended state machines and handles the operation a state machine.
 * It creates states and transitions for the various events and requests,
 * and adds them to a transition table.
 *
 */

public abstract class StateMachine extends HandlerThread {

	// Created the Android handler
	private Handler handler;

	// App context
	public final Context appContext;

	// State machines times
	private HashMap<BaseState, StateTimeout> timeouts;

	// States map used with registerState interface
	private HashMap<String, BaseState> statesByName;

	// For the timeout purposes
	private Timer timer;

	// Log tag
	private final String tag;

	//Transition table
	// holds table of available transitions
	private TransitionTable transitionTable;
	
	// State machine initial and final states
	private final BaseState initialState;
	private final BaseState finalState;

	// current state assigned
	private BaseState currentState;

	// previous state assigned
	private BaseState previousState;

	// State machine status
	private boolean running = false;

	/**
	 * Constructor
	 */
	protected StateMachine(Context context, String name, String tag) {
		super(name);

		setName(name);
		this.tag = tag;
		this.appContext = context;

		// create the transition table instance.
		transitionTable = new TransitionTable();
		statesByName = new HashMap<String, BaseState>();
		timeouts = new HashMap<BaseState, StateTimeout>();

		// implemented by the sub classes.
		createStates();
		initialState = getInitialState();
		currentState = initialState;
		finalState = getFinalState();
		initializeTransitionTable();
	}

	/**
	 * initializeTransitionTable()
	 *
	 * Implemented by sub-classes. This is called from the state machine
	 * constructor to register all possible State Machine event transitions.
	 */
	abstract protected void initializeTransitionTable();

	/**
	 * start()
	 *
	 * Starts the handler thread and enters the initial state of the state machine.
	 */
	@Override
	public void start() {
		if (running) return;

		running = true;
		JsonLogger.i(tag, String.format("%s started...", getName()));
		super.start();
		createHandler();
		enterInitialState();
	}

	/**
	 * shutdown()
	 *
	 * Cancels the timer and stops the handler thread of the state machine.
	 */
	public void shutdown() {
		if (!running) return;

		cancelTimer();
		quitLooper();
		running = false;
		JsonLogger.i(tag, String.format("%s exited...", getName()));
	}

	/**
	 * createStates()
	 *
	 * Implemented by sub-classes. This is called from the constructor, to
	 * create all states of the state machine.
	 */
	protected abstract void createStates();

	/**
	 * getAppContext()
	 *
	 * return the application context of a state machine.
	 */
	public Context getAppContext() {
	    return this.appContext;
	}
	
	/**
	 * getCurrentState()
	 *
	 * return the current state of a state machine.
	 */
	final public BaseState getCurrentState() {
		return currentState;
	}

	/**
	 * getInitialState()
	 *
	 * Implemented by sub-classes. This is called from the constructor, to
	 * return the state machine initial state.
	 */
	public abstract BaseState getInitialState();

	/**
	 * getFinalState()
	 *
	 * Implemented by sub-classes. This is called from the constructor, to
	 * return the state machine final state.
	 */
	public abstract BaseState getFinalState();

	/**
	 * getOwnerName()
	 *
	 * Implemented by sub-classes. This is called from the constructor, to
	 * get the owner name.
	 */
	public abstract String getOwnerName();

	/**
	 * newHandler()
	 *
	 * return the new handler object fromt he handler thread for posting message to be executed.
	 * 
	 * @param none
	 * @return Handler object
	 */
	private Handler newHandler() {
		return new Handler(getLooper());
	}

	/**
	 * addTransition()
	 *
	 * adds a new transition to transition table.
	 * 
	 * @param Class, BaseState, BaseState
	 * @return none
	 */
	public void addTransition(Class<? extends StateMachineEvent> eventClass, BaseState currentState, BaseState nextState) {
		if ((currentState == null) || (nextState == null)) {
			JsonLogger.e(tag, "null parameter received. Either 'from' or 'to' state is null.");
		}
		else {
			StateTransition transition = new StateTransition(currentState, nextState);
			transitionTable.addTransitionForEvent(transition, eventClass);
			registerState(currentState);
			registerState(nextState);
		}
	}

	/**
	 * registerState()
	 *
	 * add a new state to the state name map.
	 * 
	 * @param BaseState
	 * @return none
	 */
	void registerState(BaseState state) {
		if (state == null) return;

		String name = state.getName();
		if (!statesByName.containsKey(name)) {
			statesByName.put(name, state);
		}
	}

	/**
	 * enterInitialState()
	 *
	 * onEnter callback of the BaseState
	 *
	 * @params none
	 * @return none
	 */
	void enterInitialState() {
		// Set the initial state
		initialState.setActive(true);
		startTimer(initialState);
		initialState.onEnter();
	}

	/**
	 * onEvent()
	 *
	 * Called by handleMessage on every event. This is a way for the
	 * State Machine to do something in the return for every state
	 * event.
	 *
	 * If 'false' is returned, the event is ignored. Needs to be implemented
	 * by the sub-classes. Just return 'true' at default, unless some filtering
	 * is required.
	 *
	 * @param StateMachineEvent
	 * @return boolean
	 */
	protected abstract boolean onEvent(StateMachineEvent evt);

	/**
     * setStateTimeout()
     *
     * sets the timeout (in seconds) for a state
     *
     * @param BaseState, int
     * @return none
     */
	public final void setStateTimeout(BaseState state, int timeout) {
		if (state == null || timeout == 0) return;

		// remove the old timeout if it is already in table
		StateTimeout stateTimeout = (StateTimeout)timeouts.get(state);
		if (stateTimeout != null) {
			JsonLogger.i(tag, String.format("Timeout for state %s already exists", state.getName()));
			timeouts.remove(state);
		}

		JsonLogger.i(tag, String.format("Setting a timeout of %s seconds to %s", timeout, state.getName()));
		stateTimeout = new StateTimeout(timeout, state);
		timeouts.put(state, stateTimeout);
	}

	/**
	 * startTimer()
	 *
	 * starts a timer once a time is already set for that state in timeout table
	 *
	 * @param BaseState
	 * @return none
	 */
	private void startTimer(BaseState state) {
		StateTimeout stateTimeout = (StateTimeout)timeouts.get(state);

		// check timeout table for the state
		if (stateTimeout == null) {
			return;
		}
		// check the timer
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timer.schedule(new TimeoutTask(this, stateTimeout), (stateTimeout.getTimeout() * 1000));
		JsonLogger.i(tag, String.format("started timer for state: %s %d seconds", state.getName(), stateTimeout.getTimeout()));
	}

	/** 
	 * handleTimeout()
	 *
	 * calls the timeout for the state
	 *
	 * @param BaseState
	 * @return none
	 */
	void handleTimeout(BaseState state) {
		JsonLogger.i(tag, String.format("timeout occurred for state: %s", state.getName()));
		state.onTimeout();
	}

	/**
	 * cancelTimer()
	 *
	 * cancel the running state timer
	 *
	 * @param none
	 * @return none
	 */
	private void cancelTimer() {
		if (timer != null) timer.cancel();
	}

	/**
	 * exitMachine()
	 *
	 * exit the state machine
	 *
	 * @param none
	 * @return none
	 */
	void exitMachine() {
		finalState.onExit();
		shutdown();
	}

	/** 
	 * @desc set the new state of a state machines
	 * @param BaseState
	 * @return none
	 */
	protected void setNewState(BaseState nextState) {
		// If not already, set the currentState object to point to the current state.
		if (currentState.equals(nextState)) {
			JsonLogger.e(tag, "not setting new state: current state and new state are same");
		} else {
			cancelTimer();
			currentState.setActive(false);
			currentState.onExit();
			previousState = currentState;
			currentState = nextState;

			// Log the state transition.
			JsonLogger.i(tag, String.format("%s => %s", previousState.getName(), currentState.getName()));
			nextState.setActive(true);
			startTimer(nextState);
			nextState.onEnter();

			// check the final state
			if ( currentState.equals(finalState)) {
				JsonLogger.i(tag, "final state reached, exiting state machine");
				exitMachine();
			}
		}
	}

	/** 
	 * postEvent()
	 *
	 * post event to the state machine.
	 * @param StateMachineEvent
	 * @return boolean
	 */
	public boolean postEvent(StateMachineEvent event) {
		return postEvent(event, 0, 91080);		
	}

	/** 
	 * postEvent()
	 *
	 * post event with delay to the state machine.
	 * @param StateMachineEvent
	 * @return boolean
	 */
	public boolean postEvent(StateMachineEvent event, long delayMillis) {
		return postEvent(event, delayMillis, 91080);
	}

	/** 
	 * postEvent()
	 *
	 * post event with a method id to the state machine.
	 *
	 * @param StateMachineEvent, long, int
	 * @return boolean
	 */
	public boolean postEvent(StateMachineEvent event, long delayMillis, int msgId) {
		Handler h = handler;
		if (running && h != null) {
			Message msg = Message.obtain(h, msgId, event);

			if (delayMillis > 0) {
				return h.sendMessageDelayed(msg, delayMillis);
			}
			return h.sendMessage(msg);
		} else {
			JsonLogger.e(tag, "posting event on handler that does not exist");
			return false;
		}
	}

	/**
	 * execute()
	 *
	 * posts a runnable (operation) to the handler (object)
	 * @param runnable-runnable that is the operation to perform
	 * @return none
	 */
	public void execute(Runnable runnable) {
		if (running) {
			newHandler().post(runnable);
		} else {
			JsonLogger.w(tag, "State machine is already stopped!!!");
		}
	}

	/** 
	 * removeEvent()
	 *
	 * removes pending messages with the given id from the handler.
	 * 
	 * @param event event to remove
	 * @return none
	 */
	protected void removeEvent(int event) {
		if (handler.hasMessages(event)) {
			handler.removeMessages(event);
		}
	}

	private synchronized void quitLooper() {
		// Remove any pending events
		handler.removeMessages(91080);
		handler.removeMessages(90210);

		// Stop looping and allowed the thread to die by itself
		if (DeviceInfo.getAndroidSdkVersion() >= 18) {
			handler.getLooper().quitSafely();
		} else {
			handler.getLooper().quit();
		}
		handler = null;
	}

	private synchronized void createHandler() {
		handler = new Handler(getLooper(), new MessageCallback());
	}

	/** 
	 * toString()
	 *
	 * display the state machine
	 * @param none
	 * @return String state machine string
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();

		stringBuffer.append("StateMachine: ").append(getName()).append("\n")
		.append("Thread ID: ").append(super.getId()).append("\n")
		.append("CurrentState: ").append(currentState).append("\n")
		.append("PreviousState: ").append(previousState).append("\n")
		.append("TransitionTable").append("\n")
		.append(transitionTable.toString()).append("\n")
		.append("\n");
		return stringBuffer.toString();
	}

	// Main state machine logic: dispatches posted state machine events.
	private class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.obj == null) {
				JsonLogger.i(tag, "received null StateMachineEvent");
				return false;
			}

			if (msg.obj instanceof StateMachineEvent) {
				StateMachineEvent event = (StateMachineEvent) msg.obj;
				JsonLogger.i(tag, String.format("received event: %s", event.getName()));
				// call the handleEvent method to switch to the next state
				switch (msg.what) {
					case 90210:
					case 91080:
						handleEvent(event);
				}
				return true;
			} else {
				JsonLogger.e(tag, "received unidentified state event object");
				return false;
			}
		}
	}

	/***
	 * handleEvent()
	 *
	 * setting a new state in the state machine
	 * @param evt State machine event
	 * @return none
	 */
	private void handleEvent(StateMachineEvent event) {
		if (event == null) {
			JsonLogger.e(tag, "Null event received!!!");
			return;
		}

		// Find the correct transition
		StateTransition transition = null;
		try {
			transition = transitionTable.getNextTransition(currentState, event);
		} catch (Exception e) {
			JsonLogger.i(tag, String.format("No transition for event: %s, CurrentState: %s", event.getName(), currentState));
		}
		if (transition != null) {
			// Award call back method(onEvent) for any event was posted.
			boolean doState = onEvent(event);
			if (doState) {
				BaseState nextState = transition.getToState();
				// Update paylod and context buffers here.
				nextState.setPayload(event.getPayload());
				nextState.setContext(event.getContext());
				nextState.setAccumulator(event.getAccumulator());
				setNewState(nextState);
			} else {
				JsonLogger.e(tag, String.format("Unable to transition to new state for event: %s", event.getName()));
			}
		} else {
			// check if this is my event (to avoid callback for events that do not belong to this state machine)
			if (!transitionTable.isMyEvent(event)) {
				onEvent(event);
			}
		}
	}
}
