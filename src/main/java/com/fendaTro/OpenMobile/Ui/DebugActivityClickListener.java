/*
 * Dialog click listener for DebugActivity. Whatever item is chosen, a click only calls length() on
 * the activity's label and ignores the result.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class DebugActivityClickListener implements DialogInterface.OnClickListener {

    final DebugActivity activity;

    DebugActivityClickListener(DebugActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {

        activity.label.length();
    }
}
