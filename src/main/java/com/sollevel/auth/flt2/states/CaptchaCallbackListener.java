/*
 * Stateless captcha-result callback that can travel in an Intent extra; each result the captcha
 * library reports is broadcast on the app EventBus as a CaptchaResultEvent.
 */
package com.sollevel.auth.flt2.states;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.events.EventBus;

import com.sollevel.auth.flt2.events.CaptchaResultEvent;
import com.renberen.captcha.OnCaptchaResultCallback;

class CaptchaCallbackListener implements OnCaptchaResultCallback
{
    public static final Parcelable.Creator<OnCaptchaResultCallback> CREATOR =
            new CaptchaCallbackListenerCreator();

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * Writes nothing because the listener has no fields, so its creator rebuilds it without
     * reading.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    @Override
    public void onCaptchaResult(Result result)
    {
        EventBus.getInstance().broadcast(new CaptchaResultEvent(result));
    }
}
