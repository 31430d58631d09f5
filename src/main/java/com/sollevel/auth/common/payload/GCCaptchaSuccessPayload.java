package com.sollevel.auth.common.payload;

import com.sollevel.auth.dynpassword.payload.DynPasswordPayload;
import com.sollevel.auth.gis.response.GisInfo;

/**
 * A solved GC captcha: its token (the URL it was polled at) and the gateway's reply to the login,
 * which the authentication takes on.
 */
public class GCCaptchaSuccessPayload extends DynPasswordPayload {

    private final String token;
    private GisInfo gisMessage;

    public GCCaptchaSuccessPayload(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public GisInfo getGISMessage() {
        return gisMessage;
    }

    public void setGISMessage(GisInfo gisMessage) {
        this.gisMessage = gisMessage;
    }
}
