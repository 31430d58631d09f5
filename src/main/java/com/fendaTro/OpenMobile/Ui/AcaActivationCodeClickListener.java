/*
 * Handles a click on the activation-code control of the email-verified screen. It saves the
 * ENTER_ACTIVATION_CODE UI state and then opens the code validation screen.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import com.sollevel.aca.AcaMigrationManager;

import app.policy.AcaStateStore;

class AcaActivationCodeClickListener implements View.OnClickListener {
    private final AcaEmailVerifiedActivity activity;
    
    AcaActivationCodeClickListener(AcaEmailVerifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Stores the enum ordinal, not its name.
        AcaStateStore.setAcaUIState(activity.appContext, AcaMigrationManager.AcaUiState.ENTER_ACTIVATION_CODE.ordinal());
        activity.launchCodeValidationActivity();
    }
}
