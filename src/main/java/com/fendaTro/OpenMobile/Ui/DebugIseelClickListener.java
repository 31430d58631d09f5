/*
 * Applies the ISEEL support choice from a debug dialog; item 0 means supported and any other item
 * means not supported. Only a change from the current value is written. It goes both to
 * DirectoryManager's profile flag and to ActiveProfileManager's key-validity flag, so the two
 * always get the same value, and the dialog closes in every case.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

import app.device.Logger2;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;

class DebugIseelClickListener implements DialogInterface.OnClickListener {

    final DebugActivity activity;
    final boolean currentValue;
    final String[] options;

    DebugIseelClickListener(DebugActivity parent, boolean value, String[] opts) {
        activity = parent;
        currentValue = value;
        options = opts;
    }

    public void onClick(DialogInterface dialog, int item) {
        boolean isSupported = (item == 0) ? true : false;
        if (currentValue != isSupported) {
            DirectoryManager.getInstance(activity.getApplicationContext()).setProfileISEELSupported(isSupported);
            ActiveProfileManager.getInstance(activity.getApplicationContext()).setISEELKeysValid(isSupported);
            Logger2.i("OM.DebugActivity", "set ISEEL supported: " + options[item]);
        }
        dialog.dismiss();
    }
}
