package com.renberen.captcha;

import android.os.Parcelable;

/**
 * Receives the outcome of the captcha screen. It travels to CaptchaActivity as a Parcelable
 * extra of the launch intent.
 */
public interface OnCaptchaResultCallback extends Parcelable {

    /** How the captcha ended. */
    enum Result {
        SUCCESS,
        FAILED,
        TIMEOUT
    }

    void onCaptchaResult(Result result);
}
