/*
 * Shows the migration flow's error alerts and a "verifying" spinner through the DialogHelper base,
 * taking each message from string resources through the stored context. The progress dialog is
 * kept in a field so that dismissVerificationProgress can close it later. Each base show call
 * first removes the current dialog, so a later error alert also replaces the spinner.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import app.device.Logger2;

import com.fendaTro.OpenMobile.Ui.UiUtil;

import de.telekom.gca.R;

public class AcaMigrationDialogHelper extends DialogHelper {
    private Context context;
    /**
     * Holds the fragment returned by showVerificationProgress; it is null until then and stays set
     * after dismissal.
     */
    private DialogFragment verificationDialog;
    private String tag2 = "OM.AcaMigrationDialogHelper";

    public AcaMigrationDialogHelper(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    public void dismissVerificationProgress() {
        try {
            if (verificationDialog != null) {
                // dismissAllowingStateLoss lets the close go through even after the host has saved
                // its state; an IllegalStateException is only logged.
                verificationDialog.dismissAllowingStateLoss();
            }
        } catch (IllegalStateException e) {
            Logger2.e(tag2,  "IllegalStateException: " + e.getMessage());
        }
    }

    public void showConnInternetError() {
        showOkAlert("", context.getString(R.string.conn_error_msg),false, MessageDialogFragment.MessageLevel.ERROR);
        
    }

    public void showInvalidEmailError() {
        showOkAlert("", context.getString(R.string.aca_invalid_email),false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showEmailVerificationFailedError() {
        showOkAlert("", context.getString(R.string.aca_email_verification_failed),false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showFavProfileNotFoundError() {
        // The help address fills the format placeholder of the string resource.
        showOkAlert("", context.getString(R.string.aca_email_favourite_profile_not_found, UiUtil.getHelpAddress(context)),false, MessageDialogFragment.MessageLevel.ERROR);
    }

    public void showVerificationProgress() {
        verificationDialog = showProgressMessage("", context.getString(R.string.aca_verifying),false);
    }
}
