package com.sollevel.events;

/**
 * What happened on a captcha page ("captchasuccess", "captchatimeout", "cancel"), for which
 * network, and how many milliseconds after the page had loaded.
 */
public class OMConnectionCaptchaEvent extends OMEvent {
    private final String notification;
    private final String ssid;
    private final long browserTime;

    public OMConnectionCaptchaEvent(String notification, String ssid, long browserTime) {
        this.notification = notification;
        this.ssid = ssid;
        this.browserTime = browserTime;
    }
}
