package com.sollevel.auth.dynpassword.payload;

import com.sollevel.statemachine.Payload;

/**
 * A payload that tells whether the login uses a dynamic password, so that a rejected login is
 * reported as a dynamic password failure.
 */
public class DynPasswordPayload extends Payload {

    private boolean dynPassword;

    public boolean hasDynPassword() {
        return dynPassword;
    }

    public void setHasDynPassword(boolean dynPassword) {
        this.dynPassword = dynPassword;
    }
}
