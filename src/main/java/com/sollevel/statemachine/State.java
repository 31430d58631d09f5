package com.sollevel.statemachine;

/**
 * State interface
 *
 * Marker interface implemented by StateMachine states.
 *
 */
public interface State {

}
