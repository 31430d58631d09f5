package com.renberen.captcha;

import android.view.View;

/** Verifies if the user's input is correct and finish the activity. */
class DoneClickListener implements View.OnClickListener {

    final CaptchaActivity activity;
    final OnCaptchaResultCallback callback;

    DoneClickListener(CaptchaActivity activity, OnCaptchaResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden after submitting, even when submitAnswer has already called
        // finish.
        activity.submitAnswer(callback);
        activity.hideKeyboard();
    }
}
