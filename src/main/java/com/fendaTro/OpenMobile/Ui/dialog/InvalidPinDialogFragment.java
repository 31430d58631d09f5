/*
 * Alert for a rejected PIN or email, built from a custom layout with Try again and optional
 * Activate later buttons, that reports the choice to the host activity. newInstance stores title,
 * message and the button flag in the fragment arguments, and onCreateDialog reads them back to
 * build the AlertDialog. onAttach requires the activity to implement InvalidPinListener, and the
 * two button handlers call it after dismissing.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import app.device.StringUtils;

import de.telekom.gca.R;

public class InvalidPinDialogFragment extends MessageDialogFragment {
    /**
     * Set from the host activity in onAttach; the package-level button handlers read this field
     * directly.
     */
    public InvalidPinListener listener;

    private Dialog createInvalidPinDialog(boolean isActivateLaterVisible) {
        View dialogContentView = LayoutInflater.from(getContext()).inflate(R.layout.invalid_pin_alert, null);
        Button btTryAgain = (Button) dialogContentView.findViewById(R.id.btn_try_again);
        Button btActivateLater = (Button) dialogContentView.findViewById(R.id.btn_activate_later);
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        if (!StringUtils.isNullOrEmpty(title))
            alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        // The icon is always the alert icon; this dialog has no message level.
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        // Try again is wired in every case, while Activate later depends on the flag.
        btTryAgain.setOnClickListener(new TryAgainClickListener(this));

        // When the flag is false the button is set to GONE, so it is neither shown nor given
        // layout space.
        if (isActivateLaterVisible)
            btActivateLater.setOnClickListener(new ActivateLaterClickListener(this));
        else
            btActivateLater.setVisibility(View.GONE);

        alertDialog.setView(dialogContentView);

        return alertDialog.create();
    }

    public static MessageDialogFragment newInstance(String title, String message, boolean isActivateLaterVisible) {
        InvalidPinDialogFragment f = new InvalidPinDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putBoolean("show_activate_later", isActivateLaterVisible);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        try {
            // A host that does not implement InvalidPinListener fails attachment with a
            // ClassCastException naming the activity.
            listener = (InvalidPinListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement listener");
        }

        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);

        // The default true applies only when the argument is absent, that is, if the fragment was
        // not created through newInstance.
        return createInvalidPinDialog(getArguments().getBoolean("show_activate_later", true));
    }

    public interface InvalidPinListener {
        void onClickActivateLater();

        void onClickTryAgain();
    }
}
