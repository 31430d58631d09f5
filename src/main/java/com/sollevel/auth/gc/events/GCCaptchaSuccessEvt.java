/*
 * Builds a captcha success event whose payload holds the token; the setters add the GIS message
 * and dynamic-password flag afterwards by casting the payload back to GCCaptchaSuccessPayload.
 */
package com.sollevel.auth.gc.events;

import com.sollevel.auth.common.payload.GCCaptchaSuccessPayload;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.events.CaptchaSuccessEvt;

public class GCCaptchaSuccessEvt extends CaptchaSuccessEvt
{
    public GCCaptchaSuccessEvt(String token)
    {
        super("GCCaptchaSuccessEvt");
        payload = new GCCaptchaSuccessPayload(token);
    }

    public void setGISMessage(GisInfo response)
    {
        ((GCCaptchaSuccessPayload)payload).setGISMessage(response);
    }

    public void setHasDynPassword(boolean hasPassword)
    {
        ((GCCaptchaSuccessPayload)payload).setHasDynPassword(hasPassword);
    }
}
