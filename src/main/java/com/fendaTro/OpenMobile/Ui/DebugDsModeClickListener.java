/*
 * Applies the DS debug mode choice from a debug dialog. Item 0 means enabled and any other item
 * means disabled. Only a change from the value the dialog opened with is saved in ActivationState,
 * broadcast as a DS_DEBUG_MODE preference event, logged and confirmed in a toast; the dialog is
 * dismissed either way.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.sollevel.events.OMPreferenceCheckedEvent;

import app.device.Logger2;
import app.core.events.EventBus;
import app.policy.ActivationState;

class DebugDsModeClickListener implements DialogInterface.OnClickListener {

    final DebugActivity activity;
    final boolean currentValue;
    final String[] options;

    /**
     * opts holds the dialog labels under the same item numbers and is read only for the log line.
     */
    DebugDsModeClickListener(DebugActivity parent, boolean value, String[] opts) {
        activity = parent;
        currentValue = value;
        options = opts;
    }

    public void onClick(DialogInterface dialog, int item) {
        boolean isDsModeEnabled = (item == 0) ? true : false;
        if (currentValue != isDsModeEnabled) {
            ActivationState.getInstance(activity.getApplicationContext()).setDSDebugMode(isDsModeEnabled);
            OMPreferenceCheckedEvent dsModeEvent = new OMPreferenceCheckedEvent(OMPreferenceCheckedEvent.PreferenceType.DS_DEBUG_MODE, isDsModeEnabled);
	        EventBus.getInstance().broadcast(dsModeEvent);
            Logger2.i("OM.DebugActivity", "set DS Debug: " + options[item]);
            Toast.makeText(activity, "DS Debug config changed!!", Toast.LENGTH_LONG).show();
        }
        dialog.dismiss();
    }
}
