package com.sollevel.aca;

import app.types.CredentialType;

import com.sollevel.events.OMEvent;

/**
 * Broadcast when the state of the auto-assigned credentials (ACA) changes.
 */
public class OMAcaStateChangeEvent extends OMEvent {

    public enum AcaStateType {
        aca_success,
        aca_reissue_success,
        reverted_to_manual_assigned
    }

    private final AcaStateType acaState;
    private final AcaRequest request;
    private final CredentialType credentialType;

    public OMAcaStateChangeEvent(AcaStateType acaState, AcaRequest request, CredentialType credentialType) {
        this.acaState = acaState;
        this.request = request;
        this.credentialType = credentialType;
    }

    public AcaStateType getAcaState() {
        return acaState;
    }
}
