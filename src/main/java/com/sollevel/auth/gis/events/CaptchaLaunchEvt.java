package com.sollevel.auth.gis.events;

import com.sollevel.auth.captcha.adapter.CaptchaLaunchAdapter;
import com.sollevel.auth.gis.payload.CaptchaUrlPayload;
import com.sollevel.statemachine.Payload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The gateway asks for a captcha at the given URL. The next state reads the URL from the payload
 * (a CaptchaUrlPayload); a subclass that sets the adapter hands that on instead.
 */
public class CaptchaLaunchEvt extends StateMachineEvent {

    protected CaptchaLaunchAdapter adapter;

    public CaptchaLaunchEvt(String captchaUrl) {
        super("CaptchaLaunchEvt");
        payload = new CaptchaUrlPayload(captchaUrl);
    }

    @Override
    public Payload getPayload() {
        return adapter != null ? adapter : payload;
    }
}
