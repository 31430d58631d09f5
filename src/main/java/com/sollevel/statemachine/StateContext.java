package com.sollevel.statemachine;

/**
 * StateContext class
 *
 * The base class for the context objects used by the BaseState's.
 *
 */
public abstract class StateContext {

}
