package com.sollevel.auth.captcha.adapter;

import com.sollevel.auth.gis.captcha.CaptchaRequest;
import com.sollevel.auth.gis.payload.CaptchaUrlPayload;

/**
 * Hands a CaptchaRequest to the states that read a CaptchaUrlPayload: its URL is the request's
 * pre-login URL.
 */
public class CaptchaLaunchAdapter extends CaptchaUrlPayload {

    public CaptchaLaunchAdapter(CaptchaRequest captchaRequest) {
        super(captchaRequest.getPreLoginUrl());
    }
}
