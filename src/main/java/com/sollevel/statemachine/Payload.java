package com.sollevel.statemachine;

/**
 * Payload class
 *
 * The base class for the payload objects that a StateMachineEvent carries to the next BaseState.
 *
 */
public abstract class Payload {

}
