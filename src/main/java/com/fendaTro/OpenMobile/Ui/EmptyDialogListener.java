/*
 * Dialog button listener with no action, for buttons that need no handling.
 */
package com.fendaTro.OpenMobile.Ui;

import android.content.DialogInterface;

class EmptyDialogListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // no-op
    }
}
