/*
 * Handles the Help/Activate button on the ACA-deactivated screen. It opens the welcome screen,
 * stores the NONE ACA UI state as its ordinal through AcaStateStore, and then closes the activity.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import com.sollevel.aca.AcaMigrationManager;

import app.device.Logger2;
import app.policy.AcaStateStore;

class AcaDeactivatedHelpClickListener implements View.OnClickListener {

    final AcaDeactivatedActivity activity;

    AcaDeactivatedHelpClickListener(AcaDeactivatedActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        Logger2.i("OM.AcaDeactivatedActivity", "Clicking Help Activate button.");
        activity.launchWelcomeActivity();
        // reset the ACA UI state to NONE
        AcaStateStore.setAcaUIState(activity.appContext, AcaMigrationManager.AcaUiState.NONE.ordinal());
        // Finishing last removes the deactivated screen once the welcome screen has been started.
        activity.finish();
    }
}
