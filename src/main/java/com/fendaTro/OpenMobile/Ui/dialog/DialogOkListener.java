/*
 * Positive-button handler for MessageDialogFragment's OK/Cancel dialog, with the same rule: call
 * okListener.onClickOk if set, otherwise dismiss.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment dialog;

    DialogOkListener(MessageDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.okListener == null) {
            dialog.dismiss();
        } else {
            dialog.okListener.onClickOk();
        }
    }
}
