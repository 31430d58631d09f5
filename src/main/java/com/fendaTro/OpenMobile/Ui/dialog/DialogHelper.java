/*
 * Replaces the dialog it showed before with a new one on the given FragmentManager. Each show
 * method first calls removeExistingDialog, builds a fresh fragment, shows it under a fixed tag and
 * returns it. The fragment field is the shared state: it points at the last dialog created, which
 * subclasses may keep so they can close it later. An IllegalStateException from showing, as raised
 * when the host has already saved its state, is logged instead of thrown.
 */
package com.fendaTro.OpenMobile.Ui.dialog;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.device.Logger2;

public class DialogHelper {
    private DialogFragment fragment;
    private FragmentManager fragmentManager;
    /**
     * Every dialog from any DialogHelper is shown under this same tag and looked up by it.
     */
    private String tag = "OM.DialogHelper";

    public DialogHelper(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Dismisses the tracked fragment unless it is already being removed; every exception here is
     * swallowed, so none reaches the show methods.
     */
    public void removeExistingDialog() {
        try {
            if (fragment != null) {
                if (!fragment.isRemoving()) {
                    fragment.dismiss();
                }
            }

            FragmentTransaction ft = fragmentManager.beginTransaction();

            // Because the tag is shared, this finds a dialog left by this helper or by any other
            // helper on the same manager.
            Fragment prev = fragmentManager.findFragmentByTag(tag);
            if (prev != null) {
                ft.remove(prev);
            }

            ft.addToBackStack(null);
        } catch (Exception e) {
        }
    }

    protected DialogFragment showInvalidPinAlert(String title, String message, boolean showActivateLater) {
        try {
            removeExistingDialog();

            fragment = InvalidPinDialogFragment
                    .newInstance(title, message, showActivateLater);
            // Invalid-PIN dialogs are always cancelable, while the other two kinds take
            // cancelability from the caller.
            fragment.setCancelable(true);
            fragment.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            Logger2.e(tag, "IllegalStateException: "
                    + e.getMessage());
        }

        // The fragment is returned even when show threw, so a caller may hold one that never
        // appeared.
        return fragment;
    }

    public DialogFragment showOkAlert(String title, String message,
            boolean isCancelable, MessageDialogFragment.MessageLevel messageLevel) {
        try {
            removeExistingDialog();

            fragment = MessageDialogFragment.newInstance(title,
                    message, 2, messageLevel);
            fragment.setCancelable(isCancelable);

            fragment.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            Logger2.e(tag, "IllegalStateException: "
                    + e.getMessage());
        }

        return fragment;
    }

    public DialogFragment showProgressMessage(String title, String message,
            boolean isCancelable) {
        try {
            removeExistingDialog();

            fragment = MessageDialogFragment.newInstance(title,
                    message, 3, MessageDialogFragment.MessageLevel.NONE);
            fragment.setCancelable(isCancelable);

            fragment.show(fragmentManager, tag);
        } catch (IllegalStateException e) {
            Logger2.e(tag, "IllegalStateException: "
                    + e.getMessage());
        }

        return fragment;
    }
}
