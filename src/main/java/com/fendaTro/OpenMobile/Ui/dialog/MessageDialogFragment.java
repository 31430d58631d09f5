/*
 * Builds one of three dialogs from its arguments: an OK/Cancel alert, a single-OK alert, or an
 * indeterminate spinner. newInstance packs title, message, a numeric dialog type and a
 * MessageLevel into the argument bundle, and onCreateDialog reads them back, so the dialog can be
 * rebuilt from its arguments alone. Button clicks go to package-level listener classes, which
 * forward to okListener or cancelListener when set and otherwise dismiss. onAttach takes those
 * listeners from the host activity when it implements the matching interface. Every pause
 * dismisses the fragment.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import app.device.StringUtils;

import de.telekom.gca.R;

public class MessageDialogFragment extends DialogFragment {
    /**
     * Optional; with null, OK just dismisses, and a later onAttach replaces a value set through
     * setOkListener only if the activity implements OkListener.
     */
    OkListener okListener;
    CancelListener cancelListener;

    private Dialog createProgressDialog(String title, String message) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    /**
     * The icon follows the level: INFO gets the info icon, ERROR the alert icon, and NONE gets
     * none.
     */
    private Dialog createAlertDialog(String title, String message, MessageLevel messageLevel) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        if (!StringUtils.isNullOrEmpty(title))
            alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        switch (messageLevel) {
            case INFO:
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                break;
            case ERROR:
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                break;
            case NONE:
                break;
            default:
                break;
        }
        // Only a positive button is added, so apart from OK the alert closes only by cancel, and
        // only when the fragment is cancelable.
        alertDialog.setPositiveButton(R.string.Ok, new DialogOkButtonListener(this));
        return alertDialog.create();
    }

    private Dialog createOkCancelDialog(String title, String message, MessageLevel messageLevel) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        if (!StringUtils.isNullOrEmpty(title))
            alertDialog.setTitle(title);
        alertDialog.setMessage(message);

        switch (messageLevel) {
            case INFO:
                alertDialog.setIcon(android.R.drawable.ic_dialog_info);
                break;
            case ERROR:
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                break;
            case NONE:
                break;
            default:
                break;
        }

        // The two buttons use separate handlers, which forward to okListener and cancelListener
        // respectively.
        alertDialog.setPositiveButton(R.string.Ok, new DialogOkListener(this));
        alertDialog.setNegativeButton(R.string.Cancel, new DialogCancelListener(this));

        return alertDialog.create();
    }

    /**
     * dialogType 1 gives OK/Cancel, 2 a single OK and 3 a progress spinner; onCreateDialog handles
     * only these three values.
     */
    public static MessageDialogFragment newInstance(String title, String message, int dialogType, MessageLevel messageLevel) {
        MessageDialogFragment f = new MessageDialogFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putInt("dialogType", dialogType);
        // The enum goes in as a Serializable, which lets the level travel in the Bundle and come
        // back through a cast.
        args.putSerializable("MessageLevel", messageLevel);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Both casts are optional: if the activity implements neither interface, the listeners
            // are left as they were and the buttons fall back to dismissing.
            okListener = (OkListener) activity;
        } catch (ClassCastException e) {
        }

        try {
            cancelListener = (CancelListener) activity;
        } catch (ClassCastException e) {
        }

        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        int dialogType = getArguments().getInt("dialogType");
        MessageLevel messageLevel = (MessageLevel) getArguments().getSerializable("MessageLevel");

        switch (dialogType) {
            case 1:
                dialog = createOkCancelDialog(title, message, messageLevel);
                break;
            case 2:
                dialog = createAlertDialog(title, message, messageLevel);
                break;
            case 3:
                // Progress dialogs ignore the message level and have no buttons.
                dialog = createProgressDialog(title, message);
                break;
        }

        return dialog;
    }

    @Override
    public void onPause() {
        setRetainInstance(false); // do not retain the instance
        dismiss(); // the dialog is dismissed instead of kept across the pause
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setOkListener(OkListener listener) {
        okListener = listener;
    }

    public interface CancelListener {
        void onClickCancel();
    }

    public interface OkListener {
        void onClickOk();
    }

    /**
     * Selects the alert icon: INFO and ERROR each map to a platform icon, and NONE adds none.
     */
    public enum MessageLevel {
        NONE, INFO, ERROR
    }
}
