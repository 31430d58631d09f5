/*
 * Click handler for InvalidPinDialogFragment's Activate later button: it dismisses the dialog and
 * then, if the fragment has a listener, calls its onClickActivateLater.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.view.View;

class ActivateLaterClickListener implements View.OnClickListener {
    final InvalidPinDialogFragment dialog;

    ActivateLaterClickListener(InvalidPinDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener == null) {
            dialog.dismiss();
        } else {
            dialog.dismiss();
            dialog.listener.onClickActivateLater();
        }
    }
}
