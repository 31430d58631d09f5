/*
 * Handles the got-it button on the migration-succeeded screen. It logs the click, resets the saved
 * ACA UI state to NONE, opens the networks screen and then closes the current one.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import com.sollevel.aca.AcaMigrationManager;

import app.device.Logger2;
import app.policy.AcaStateStore;

class AcaSucceededClickListener implements View.OnClickListener {
    private final AcaSucceededActivity activity;
    
    AcaSucceededClickListener(AcaSucceededActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Logger2.i("OM.AcaSucceededActivity", "Clicking got it button.");
        AcaStateStore.setAcaUIState(activity.appContext, AcaMigrationManager.AcaUiState.NONE.ordinal());
        activity.launchNetworksActivity();
        // Finishing after the launch takes the success screen off the back stack.
        activity.finish();
    }
}
