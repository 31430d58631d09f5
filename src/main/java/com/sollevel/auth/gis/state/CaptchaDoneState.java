/*
 * A GIS state named "CaptchaDoneState: " that adds no behaviour to GisBaseState.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.statemachine.StateMachine;

public class CaptchaDoneState extends GisBaseState
{
    public CaptchaDoneState(StateMachine stateMachine)
    {
        super("CaptchaDoneState: ", stateMachine);
    }
}
