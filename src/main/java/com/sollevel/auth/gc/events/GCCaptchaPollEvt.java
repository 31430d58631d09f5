/*
 * Builds a captcha poll event named "GCCaptchaPollEvt" whose payload wraps the given GIS response.
 */
package com.sollevel.auth.gc.events;

import com.sollevel.auth.common.payload.GCCaptchaPollPayload;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.events.CaptchaPollEvt;

public class GCCaptchaPollEvt extends CaptchaPollEvt
{
    public GCCaptchaPollEvt(GisInfo gisResponse)
    {
        super("GCCaptchaPollEvt");
        payload = new GCCaptchaPollPayload(gisResponse);
    }
}
