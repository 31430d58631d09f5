package com.sollevel.auth.common.payload;

import com.sollevel.auth.gis.payload.PollPayload;
import com.sollevel.auth.gis.response.GisInfo;

/**
 * Polls the LoginResultsURL of a GC gateway's GIS message for the outcome of its captcha.
 */
public class GCCaptchaPollPayload extends PollPayload {

    private final GisInfo gisInfo;

    public GCCaptchaPollPayload(GisInfo gisInfo) {
        super(gisInfo.getLoginResultsURL());
        this.gisInfo = gisInfo;
    }

    public GisInfo getGisInfo() {
        return gisInfo;
    }
}
