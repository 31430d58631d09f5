/*
 * Carries one captcha URL, fixed at construction, between state machine states.
 */
package com.sollevel.auth.gis.payload;

import com.sollevel.statemachine.Payload;

public class CaptchaUrlPayload extends Payload
{
    private final String captchaUrl;

    public CaptchaUrlPayload(String captchaUrl) {
        this.captchaUrl = captchaUrl;
    }

    public String getCaptchaURL() {
        return this.captchaUrl;
    }
}
