package com.sollevel.auth.flt2.payload;

import com.sollevel.statemachine.Payload;

/**
 * Base of the FLT2 payloads: whether the login uses a dynamic password.
 */
public class Flt2Payload extends Payload {

    private final boolean dynPassword;

    public Flt2Payload(boolean dynPassword) {
        this.dynPassword = dynPassword;
    }

    public boolean hasDynPassword() {
        return dynPassword;
    }
}
