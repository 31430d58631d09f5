/*
 * Shows a single non-cancelable dialog built from the dialog_theme layout, either as a
 * progress-only dialog with its button row stripped or as a button dialog with its progress bar
 * stripped. Both show methods first dismiss any dialog still on screen and then rebuild the
 * builder and dialog, so the controller holds at most one live dialog at a time. Button clicks
 * come back through onClick, which reports them to the ButtonListener given at construction.
 */
package com.fendaTro.OpenMobile.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import de.telekom.gca.R;

class ActivityDialogController implements View.OnClickListener {
    private AlertDialog.Builder builder;
    private Button cancelButton;
    private Activity activity;
    private ButtonListener listener;
    /**
     * The dialog currently or last shown; dismiss() resets it to null, and each show method
     * replaces it.
     */
    private AlertDialog dialog;
    private Button okButton;

    ActivityDialogController(final Activity activity, final ButtonListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Progress-only variant: the inflated view keeps its progress bar but loses the button row,
     * and setCancelable(false) means back or outside touches do not close it, so callers must call
     * dismiss() or show another dialog.
     */
    void showDialog(final String title, final String message) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_theme, null);
        builder.setView(dialogView);
        final LinearLayout dialogButtonLayout = (LinearLayout) dialogView.findViewById(R.id.dialog_button_layout);
        ViewGroup parent = (ViewGroup) dialogButtonLayout.getParent();
        // The button row is detached from its parent rather than hidden, so it takes no space in
        // the dialog.
        parent.removeView(dialogButtonLayout);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    void showDialogWithButtons(final String title, final String message,
                               final boolean removeCancelButton) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        builder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_theme, null);
        builder.setView(dialogView);
        // The progress bar is removed here, the opposite of showDialog, so this variant shows only
        // text and buttons.
        final ProgressBar progressBar = (ProgressBar) dialogView.findViewById(R.id.dialog_progressBar);
        ViewGroup parent = (ViewGroup) progressBar.getParent();
        parent.removeView(progressBar);

        okButton = (Button) dialogView.findViewById(R.id.dlg_btnOk);
        cancelButton = (Button) dialogView.findViewById(R.id.dlg_btnCancel);
        Button listenedButton;
        // With removeCancelButton true, only OK remains and gets the listener; otherwise both
        // buttons are listened, OK on this branch and Cancel at the shared line below.
        if (removeCancelButton) {
            final ViewGroup buttonParent = (ViewGroup) cancelButton.getParent();
            buttonParent.indexOfChild(cancelButton);
            buttonParent.removeView(cancelButton);
            listenedButton = okButton;
        } else {
            okButton.setOnClickListener(this);
            listenedButton = cancelButton;
        }
        listenedButton.setOnClickListener(this);

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        dialog = builder.create();
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Clearing the reference means a later show call skips the dismiss step instead of
        // touching an old dialog.
        dialog = null;
    }

    @Override
    public void onClick(final View view) {
        // Dispatches by view ID, so this one listener serves both buttons; clicks from any other
        // ID are ignored.
        switch (view.getId()) {
            case R.id.dlg_btnOk:
                listener.onClickOk();
                break;
            case R.id.dlg_btnCancel:
                listener.onClickCancel();
                break;
            default:
                break;
        }
    }

    interface ButtonListener {
        void onClickOk();

        void onClickCancel();
    }
}
