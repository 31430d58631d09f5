package com.sollevel.auth.flt2.events;

import com.renberen.captcha.OnCaptchaResultCallback;
import com.sollevel.events.OMEvent;

/**
 * The result of the captcha screen, broadcast on the EventBus to the state that launched it.
 */
public class CaptchaResultEvent extends OMEvent {

    private final OnCaptchaResultCallback.Result result;

    public CaptchaResultEvent(OnCaptchaResultCallback.Result result) {
        this.result = result;
    }

    public OnCaptchaResultCallback.Result getResult() {
        return result;
    }
}
