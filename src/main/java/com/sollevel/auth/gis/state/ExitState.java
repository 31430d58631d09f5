/*
 * Named GIS state with no behaviour of its own beyond GisBaseState.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

public class ExitState extends GisBaseState {

    public ExitState(StateMachine owner) {
        super("ExitState", owner);
    }
    
    
}
