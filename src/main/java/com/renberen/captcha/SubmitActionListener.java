/*
 * Lets the keyboard's Done action submit the answer the way the Done button does, by calling
 * submitAnswer and then hideKeyboard.
 */
package com.renberen.captcha;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/** Perform the action similar to what the 'Done' button does. */
class SubmitActionListener implements TextView.OnEditorActionListener {

    final CaptchaActivity activity;
    final OnCaptchaResultCallback callback;

    SubmitActionListener(CaptchaActivity activity, OnCaptchaResultCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Only the captcha input field submits, but any Done action is still reported as
            // handled; other actions return false so the default handling runs.
            if (v == this.activity.inputText) {
                  activity.submitAnswer(callback);
                  activity.hideKeyboard();
            }
            return true;
          }
          return false;
    }
}
