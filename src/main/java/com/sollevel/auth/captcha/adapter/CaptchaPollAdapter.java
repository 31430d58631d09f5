package com.sollevel.auth.captcha.adapter;

import com.sollevel.auth.gis.captcha.CaptchaRequest;
import com.sollevel.auth.gis.payload.PollPayload;

/**
 * Hands a CaptchaRequest to CaptchaPollingState, which reads a PollPayload: the poll URL is the
 * request's.
 */
public class CaptchaPollAdapter extends PollPayload {

    public CaptchaPollAdapter(CaptchaRequest captchaRequest) {
        super(captchaRequest.getPollUrl());
    }
}
