package com.sollevel.auth;

/**
 * Told by an AuthTimer when a login took longer than allowed.
 */
public interface AuthTimeoutListener {

    void onAuthTimeout();
}
