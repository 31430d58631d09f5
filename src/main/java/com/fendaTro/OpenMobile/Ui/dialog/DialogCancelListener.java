/*
 * Cancel-button handler for MessageDialogFragment's OK/Cancel dialog: it passes the click to the
 * fragment's cancelListener when the host supplied one, and otherwise dismisses the fragment.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final MessageDialogFragment dialog;

    DialogCancelListener(MessageDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        if (dialog.cancelListener == null) {
            dialog.dismiss();
        } else {
            dialog.cancelListener.onClickCancel();
        }
    }
}
