/*
 * Named GIS state that adds nothing to GisBaseState beyond its fixed name.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

public class DoneAuthenticatingState extends GisBaseState {

    public DoneAuthenticatingState(StateMachine owner) {
        super("DoneAuthenticatingState", owner);
    }


}
