package com.sollevel.auth.common.payload;

import com.sollevel.auth.dynpassword.payload.DynPasswordPayload;
import com.sollevel.auth.gis.response.GisInfo;

/**
 * A solved GC captcha: the token the gateway gave for it, and the GIS message to log in with.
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

    public void setGISMessage(GisInfo gisMessage) {
        this.gisMessage = gisMessage;
    }
}
