/*
 * Handles a choice from a debug dialog list by setting two simulation flags on the shared
 * activation state from the chosen index, logging the option text, dismissing the dialog and then
 * killing the app's own process.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.os.Process;

import app.core.AppServices;
import app.policy.ActivationState;

class DebugSimulateListener implements android.content.DialogInterface.OnClickListener {

    final String[] options;

    final DebugActivity debugActivity;

    DebugSimulateListener(DebugActivity activity, String[] aOptions) {
        debugActivity = activity;
        options = aOptions;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int item) {
        ActivationState state = ActivationState.getInstance(debugActivity);
        // Index 0 clears both flags, 1 sets only the first, 2 only the second and 3 both; options
        // must have an entry at that index for the log line.
        state.simulate(item == 1 || item == 3, item == 2 || item == 3);
        AppServices.Logger2.i("OM.DebugActivity", new Object[]{
            (new StringBuilder()).append("set SIMULATE: ").append(options[item]).toString()
        });
        dialogInterface.dismiss();
        Process.killProcess(Process.myPid());
    }
}
