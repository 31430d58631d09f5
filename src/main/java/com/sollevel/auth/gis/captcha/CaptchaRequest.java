package com.sollevel.auth.gis.captcha;

/**
 * A captcha that a gateway asks for before the login: the page that shows it (the pre-login URL)
 * and the URL to poll for the outcome.
 */
public class CaptchaRequest {

    private final String preLoginUrl;
    private final String pollUrl;

    public CaptchaRequest(String preLoginUrl, String pollUrl) {
        this.preLoginUrl = preLoginUrl;
        this.pollUrl = pollUrl;
    }

    public String getPreLoginUrl() {
        return preLoginUrl;
    }

    public String getPollUrl() {
        return pollUrl;
    }
}
