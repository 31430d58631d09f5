/*
 * Named GIS state that only passes its fixed name to GisBaseState.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

public class IdleState extends GisBaseState {

    public IdleState(StateMachine owner) {
        super("IdleState", owner);
    }


}
