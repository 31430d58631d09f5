/*
 * Swaps in a new captcha on click, leaving the attempt count and any typed text unchanged.
 */
package com.renberen.captcha;

import android.view.View;

/** Regenerate captcha when 'Refresh' button is clicked. */
class RefreshClickListener implements View.OnClickListener {

    final CaptchaActivity activity;

    RefreshClickListener(CaptchaActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        this.activity.refreshCaptcha();
    }
}
