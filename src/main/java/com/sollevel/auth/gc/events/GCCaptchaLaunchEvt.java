/*
 * Builds a captcha launch event from a GIS response, passing its redirection URL to the base event
 * and wrapping the whole response in a payload.
 */
package com.sollevel.auth.gc.events;

import com.sollevel.auth.common.payload.GCCaptchaLaunchPayload;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.events.CaptchaLaunchEvt;

public class GCCaptchaLaunchEvt extends CaptchaLaunchEvt
{
    public GCCaptchaLaunchEvt(GisInfo gisResponse)
    {
        super(gisResponse.getRedirectionURL());
        payload = new GCCaptchaLaunchPayload(gisResponse);
    }
}
