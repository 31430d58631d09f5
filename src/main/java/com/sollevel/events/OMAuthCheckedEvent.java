package com.sollevel.events;

/**
 * Broadcast when a credentials check has ended.
 */
public class OMAuthCheckedEvent extends OMAccountEvent {
    private final boolean credentialsChecked;
    private final boolean lateCredentialsCheck;
    private final boolean validCredential;

    /**
     * @param credentialsChecked   true when the check got an answer
     * @param lateCredentialsCheck true when the credentials were saved before any check completed
     * @param validCredential      true when the answer was that the credentials authenticate
     */
    public OMAuthCheckedEvent(boolean credentialsChecked, boolean lateCredentialsCheck, boolean validCredential) {
        this.credentialsChecked = credentialsChecked;
        this.lateCredentialsCheck = lateCredentialsCheck;
        this.validCredential = validCredential;
    }

    public boolean isCredentialsChecked() {
        return credentialsChecked;
    }

    public boolean isLateCredentialscheck() {
        return lateCredentialsCheck;
    }

    public boolean isValidCredential() {
        return validCredential;
    }
}
