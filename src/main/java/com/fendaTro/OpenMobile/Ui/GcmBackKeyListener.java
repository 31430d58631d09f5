/*
 * Key listener for the GCM activity's dialog. Back closes the held dialog if there is one,
 * finishes the activity and reports the key as handled.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

class GcmBackKeyListener implements DialogInterface.OnKeyListener {

    final GcmActivity activity;

    GcmBackKeyListener(GcmActivity a) {
        activity = a;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.dialog != null) {
                activity.dialog.dismiss();
            }
            activity.finish();
            return true;
        }
        // Returning false for other keys lets the dialog handle them normally.
        return false;
    }
}
