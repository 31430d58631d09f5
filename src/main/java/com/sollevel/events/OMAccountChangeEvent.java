/*
 * Carries an AccountChangeParams value as an OMAccountEvent; the constructor stores it and the
 * getter returns it.
 */
package com.sollevel.events;

import app.core.policy.AccountChangeParams;

public class OMAccountChangeEvent extends OMAccountEvent {
    public OMAccountChangeEvent(AccountChangeParams accountChangeParams) {
        this.accountChangeParams = accountChangeParams;
    }

    /**
     * @return returns AccountChangeParams
     */
    public AccountChangeParams getAccountChangeParams() {
        // Returns the same reference the constructor stored, with no copy, so a null argument
        // comes back as null.
        return accountChangeParams;
    }

    /**
     * AccountChangeParams contains params required for acct change.
     */
    private AccountChangeParams accountChangeParams;
}
