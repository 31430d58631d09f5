/*
 * Starts ACA email verification when the user taps verify. It builds the address from the full
 * email field or from username plus selected domain, and shows a dialog instead of continuing if
 * the address is empty or invalid or there is no connection. It then arms a VerificationTimer,
 * shows a progress dialog, marks the activity as verifying and broadcasts the address as an
 * OMAcaEmailAddressProvidedEvent.
 */
package com.fendaTro.OpenMobile.Ui;

import android.view.View;

import com.sollevel.aca.OMAcaEmailAddressProvidedEvent;

import app.device.Logger2;
import app.device.StringUtils;
import app.core.events.EventBus;

class AcaEmailVerifyClickListener implements View.OnClickListener {

    final AcaEmailAddressInputActivity activity;

    AcaEmailVerifyClickListener(AcaEmailAddressInputActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        Logger2.i("OM.AcaEmailAddressInputActivity", "Clicking verify button.");

        // get the email address from the fields.  we don't know what state they're in
        // yet so we will have to determine which fields to read from

        String mEmailAddress = null;

        if (activity.emailEdit.getVisibility() == View.VISIBLE) {
            mEmailAddress = activity.emailEdit.getText().toString();
        } else {
            String uname = activity.usernameEdit.getText().toString();
            if (StringUtils.isNullOrEmpty(uname) || StringUtils.isNullOrEmpty(activity.selectedDomain)) {
                // A missing username or domain gives an empty address, which the check below
                // reports as an invalid email.
                mEmailAddress = "";
            } else {
                mEmailAddress = String.format("%s@%s", uname, activity.selectedDomain);
            }
        }

        activity.hideKeyboard();

        if (mEmailAddress != null) {
            Logger2.i("OM.AcaEmailAddressInputActivity", "mEmailAddress=", mEmailAddress);
        }

        if (StringUtils.isNullOrEmpty(mEmailAddress) || !AcaEmailAddressInputActivity.validateEmail(activity, mEmailAddress)) {
            activity.verificationDialogs.showInvalidEmailError();
            return;
        }

        if (!activity.isConnected()) {
            activity.verificationDialogs.showConnInternetError();
            return;
        }

        activity.responseConsumed = false;

        // VerificationTimer is an inner class of the activity, so it is created through the
        // activity instance; both arguments are 25000L.
        activity.verificationTimer = activity.new VerificationTimer(25000L, 25000L);
        activity.verificationTimer.start();

        // add the ACA progressing dialog
        activity.verificationDialogs.showVerificationProgress();
        activity.verifying = true;

        // broadcast the email address
        OMAcaEmailAddressProvidedEvent emailEvent = new OMAcaEmailAddressProvidedEvent(mEmailAddress);
        // The broadcast comes after the timer, progress dialog and verifying flag are set, so a
        // reply that arrives at once finds them in place.
        EventBus.getInstance().broadcast(emailEvent);
    }
}
