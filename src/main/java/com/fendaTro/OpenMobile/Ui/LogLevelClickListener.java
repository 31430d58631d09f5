/*
 * Applies a log level picked from a list dialog to both the live logger and the active profile,
 * logs the chosen name, then closes the dialog.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;
import app.policy.ActiveProfileManager;

class LogLevelClickListener implements DialogInterface.OnClickListener {
    final String[] levelNames;
    final DebugActivity activity;

    LogLevelClickListener(DebugActivity activity, String[] levelNames) {
        this.activity = activity;
        this.levelNames = levelNames;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Dialog positions are offset by two, so position 0 sets level 2 and position 3 sets level
        // 5; levelNames is indexed by the unshifted position.
        int newLogLevel = whichButton + 2;
        Logger2.setLogLevel(newLogLevel);
        ActiveProfileManager.getInstance(activity.getApplicationContext()).setLogLevel(newLogLevel);
        Logger2.i("OM.DebugActivity", new Object[]{"set LOGLEVEL "+levelNames[whichButton]});
        dialog.dismiss();
    }
}
