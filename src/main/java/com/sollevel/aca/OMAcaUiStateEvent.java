package com.sollevel.aca;

import com.sollevel.events.OMEvent;

/**
 * The account migration reached a state that the visible screen is to show (e.g. SUCCEEDED or
 * DEACTIVATED).
 */
public class OMAcaUiStateEvent extends OMEvent {
    private final AcaMigrationManager.AcaUiState uiState;

    public OMAcaUiStateEvent(AcaMigrationManager.AcaUiState uiState) {
        this.uiState = uiState;
    }

    public AcaMigrationManager.AcaUiState getUiState() {
        return uiState;
    }
}
