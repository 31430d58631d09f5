package com.sollevel.auth.gc.state;

import app.device.StringUtils;

import com.sollevel.auth.common.payload.GCCaptchaSuccessPayload;
import com.sollevel.auth.gc.events.GCCaptchaLaunchEvt;
import com.sollevel.auth.gc.events.GCCaptchaPollEvt;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.state.AuthenticateState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * The GIS login of a GC gateway. The gateway may answer the posted credentials with a pending
 * reply (201) that names a captcha page (RedirectionURL): the page is shown and its outcome polled
 * at the reply's LoginResultsURL. Once the captcha is solved, the gateway's reply to the login,
 * which the poll brought, decides as a reply to the credentials would.
 */
public class GCAuthenticateState extends AuthenticateState {

    public GCAuthenticateState(StateMachine machine) {
        super("GCAuthenticateState", machine);
    }

    @Override
    public void onEnter() {
        if (getPayload() instanceof GCCaptchaSuccessPayload) {
            reset();
            processGISInfo(((GCCaptchaSuccessPayload) getPayload()).getGISMessage());
        } else {
            super.onEnter();
        }
    }

    @Override
    protected void processGISInfo(GisInfo gisInfo) {
        if (gisInfo.getResponseCode() != 201 || StringUtils.isNullOrEmpty(gisInfo.getRedirectionURL())) {
            super.processGISInfo(gisInfo);
            return;
        }
        StateMachineEvent launch = new GCCaptchaLaunchEvt(gisInfo);
        launch.setAccumulator(accumulator);
        postEvent(launch);
        StateMachineEvent poll = new GCCaptchaPollEvt(gisInfo);
        poll.setAccumulator(accumulator);
        postEvent(poll);
    }
}
