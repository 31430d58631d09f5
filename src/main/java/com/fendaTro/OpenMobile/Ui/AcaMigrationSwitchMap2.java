/*
 * Lookup table that turns an AcaUiState ordinal into a switch case number: ENTER_ACTIVATION_CODE
 * gives 1, ACTIVATION_CODE_ENTERED gives 2, and every other state gives 0.
 */
package com.fendaTro.OpenMobile.Ui;

import com.sollevel.aca.AcaMigrationManager;

class AcaMigrationSwitchMap2 {
    static final int[] $SwitchMap$com$sollevel$aca$AcaMigrationManager$AcaUiState = new int[AcaMigrationManager.AcaUiState.values().length];

    static {
        // Each entry catches NoSuchFieldError, so a constant missing at run time is skipped and
        // its slot stays 0.
        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$AcaUiState[AcaMigrationManager.AcaUiState.ENTER_ACTIVATION_CODE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$com$sollevel$aca$AcaMigrationManager$AcaUiState[AcaMigrationManager.AcaUiState.ACTIVATION_CODE_ENTERED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
    }
}
