/*
 * Continue-button handler for the what's-new screen: clears the stored show-what's-new preference,
 * finishes the screen, lets it proceed, then clears the app-wide displayed flag.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import com.fendaTro.OpenMobile.App;

import app.policy.ActiveProfileManager;
import sdk.core.util.Logger;

class ContinueClickListener implements View.OnClickListener
{
    final WhatsNewActivity activity;

    ContinueClickListener(WhatsNewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Finish the activity when we click on continue button.
        Logger.i("OM.WhatsNewActivity", "Clicking continue button. Finish displaying whats new for this upgrade");
        ActiveProfileManager.getInstance(App.getContext()).setWhatsNewDisplayLaunchPreference(false);
        // finish() only schedules closing, so proceedAfterWhatsNew still runs on the live activity
        // right after.
        activity.finish();
        activity.proceedAfterWhatsNew();
        Logger.i("OM.WhatsNewActivity", "setting whats new to false");
        App.setWhatsNewDisplayed(false);
    }
}
