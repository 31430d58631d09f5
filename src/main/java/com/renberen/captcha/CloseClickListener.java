/*
 * Handles the close button by logging the click, hiding the keyboard, reporting FAILED through the
 * callback and finishing the activity.
 */
package com.renberen.captcha;

import android.view.View;

import com.renberen.captcha.OnCaptchaResultCallback.Result;

/** Close the captcha activity on click. */
class CloseClickListener implements View.OnClickListener {

    final CaptchaActivity activity;
    final OnCaptchaResultCallback callback;

    CloseClickListener(CaptchaActivity activity, OnCaptchaResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        activity.log(activity.logger, "user clicked (Close)");
        activity.hideKeyboard();
        // Setting finished stops onDestroy from reporting FAILED a second time; with no callback,
        // the timer is left for onDestroy to cancel.
        if (callback != null) {
            this.activity.timer.cancel();
            callback.onCaptchaResult(Result.FAILED);
            this.activity.finished = true;
        }
        activity.finish();
    }
}
