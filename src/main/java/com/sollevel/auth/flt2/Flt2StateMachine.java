package com.sollevel.auth.flt2;

/**
 * What the FLT2 captcha state asks of the machine that runs it: whether the app tracks its
 * visibility, whether it is in the foreground, and whether the user started the connection.
 */
public interface Flt2StateMachine {

    boolean isVisibilityListenerRegistered();

    boolean isForeground();

    boolean isUserInitiatedConnection();
}
