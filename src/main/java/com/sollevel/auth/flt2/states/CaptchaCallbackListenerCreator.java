/*
 * Rebuilds a CaptchaCallbackListener from a parcel: since the listener writes no data, nothing is
 * read and a fresh instance is returned; newArray gives a null-filled array.
 */
package com.sollevel.auth.flt2.states;

import android.os.Parcel;
import android.os.Parcelable;

import com.renberen.captcha.OnCaptchaResultCallback;

final class CaptchaCallbackListenerCreator implements Parcelable.Creator<OnCaptchaResultCallback>
{
    @Override
    public OnCaptchaResultCallback createFromParcel(Parcel source)
    {
        return new CaptchaCallbackListener();
    }

    @Override
    public OnCaptchaResultCallback[] newArray(int size)
    {
        return new OnCaptchaResultCallback[size];
    }
}
