/*
 * Dialog click listener for DebugActivity whose onClick does nothing, so choosing an item has no
 * effect.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class DebugNoOpClickListener implements DialogInterface.OnClickListener {

    final DebugActivity activity;

    DebugNoOpClickListener(DebugActivity parent) {
        activity = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {

    }
}
