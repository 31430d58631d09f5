/*
 * Dialog button listener that finishes the GCM activity. The which argument is ignored, so every
 * button has the same effect.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

/**
 * dismissing the notification finishes this activity
 */
class GcmDismissClickListener implements DialogInterface.OnClickListener {

    final GcmActivity activity;

    GcmDismissClickListener(GcmActivity a) {
        this.activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
