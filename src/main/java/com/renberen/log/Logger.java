package com.renberen.log;

import android.os.Parcelable;

/**
 * The logger that the captcha screen is handed in its intent (a Parcelable extra); it logs the
 * user's actions on the captcha.
 */
public interface Logger extends Parcelable {

    void info(String message);
}
