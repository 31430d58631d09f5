package com.sollevel.auth.common.payload;

import com.sollevel.auth.gis.payload.CaptchaUrlPayload;
import com.sollevel.auth.gis.response.GisInfo;

/**
 * The captcha URL of a GC gateway (the RedirectionURL of its GIS message), with the message.
 */
public class GCCaptchaLaunchPayload extends CaptchaUrlPayload {

    private final GisInfo gisInfo;

    public GCCaptchaLaunchPayload(GisInfo gisInfo) {
        super(gisInfo.getRedirectionURL());
        this.gisInfo = gisInfo;
    }

    public GisInfo getGisInfo() {
        return gisInfo;
    }
}
