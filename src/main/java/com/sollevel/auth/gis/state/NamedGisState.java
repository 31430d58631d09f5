/*
 * A GIS state whose name is supplied by the caller, with no added behaviour.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

public class NamedGisState extends GisBaseState {
    public NamedGisState(String name, StateMachine stateMachine) {
        super(name, stateMachine);
    }
}
