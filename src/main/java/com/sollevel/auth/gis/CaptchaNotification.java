package com.sollevel.auth.gis;

import com.sollevel.auth.AuthNotification;

/**
 * Not a result: the gateway asks the user to solve a captcha, at the given page, before the login
 * can end; the authenticator polls for its outcome and reports the result after it.
 */
public class CaptchaNotification extends AuthNotification {

    private final String captchaUrl;

    public CaptchaNotification(String captchaUrl) {
        super(0);
        this.captchaUrl = captchaUrl;
    }

    public String getCaptchaUrl() {
        return captchaUrl;
    }
}
