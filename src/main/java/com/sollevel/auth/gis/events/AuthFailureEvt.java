package com.sollevel.auth.gis.events;

import com.sollevel.statemachine.StateMachineEvent;

/**
 * A GIS login (or its discovery) failed with the given code. When performPostAuthAmIOn is set,
 * the gateway may still have let the device through, so the connection is worth an am-I-on check
 * before the failure is reported.
 */
public class AuthFailureEvt extends StateMachineEvent {

    private final int errorCode;
    private boolean performPostAuthAmIOn;

    public AuthFailureEvt(int errorCode) {
        super("AuthFailureEvt");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setPerformPostAuthAmIOn(boolean performPostAuthAmIOn) {
        this.performPostAuthAmIOn = performPostAuthAmIOn;
    }

    public boolean isPerformPostAuthAmIOn() {
        return performPostAuthAmIOn;
    }
}
