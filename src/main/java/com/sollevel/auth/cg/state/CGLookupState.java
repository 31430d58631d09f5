package com.sollevel.auth.cg.state;

import app.device.StringUtils;

import com.sollevel.auth.cg.events.CGCaptchaLaunchEvt;
import com.sollevel.auth.cg.events.CGCaptchaPollEvt;
import com.sollevel.auth.gis.captcha.CaptchaRequest;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.state.LookupState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import net.ralmero.HttpResponse2;

/**
 * GIS discovery of a CG gateway, which asks for a captcha before the login: a redirect message
 * that names a captcha page (RedirectionURL) and its poll (LoginResultsURL) in place of a login
 * URL has the page shown and polled; any other message is discovered as GIS does.
 */
public class CGLookupState extends LookupState {

    public CGLookupState(StateMachine machine) {
        super(machine);
    }

    @Override
    protected void processFinalResponse(GisInfo gisResp, HttpResponse2 httpResp) {
        if (!StringUtils.isNullOrEmpty(gisResp.getLoginURL()) || StringUtils.isNullOrEmpty(gisResp.getRedirectionURL())) {
            super.processFinalResponse(gisResp, httpResp);
            return;
        }
        CaptchaRequest request = new CaptchaRequest(gisResp.getRedirectionURL(), gisResp.getLoginResultsURL());
        StateMachineEvent launch = new CGCaptchaLaunchEvt(request);
        launch.setAccumulator(accumulator);
        postEvent(launch);
        StateMachineEvent poll = new CGCaptchaPollEvt(request);
        poll.setAccumulator(accumulator);
        postEvent(poll);
    }
}
