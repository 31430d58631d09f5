package com.sollevel.auth.cg.state;

import app.device.StringUtils;

import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.gis.events.LoginEvt;
import com.sollevel.auth.gis.parser.GisTagParser;
import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.state.CaptchaPollingState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import net.ralmero.HttpResponse2;

/**
 * Polls a CG gateway while the user solves its captcha: the gateway answers pending (201, after
 * its Delay) until then, and then with its redirect message, whose login URL the account is
 * posted to as in a GIS login.
 */
public class CGCaptchaPollingState extends CaptchaPollingState {

    public CGCaptchaPollingState(StateMachine machine) {
        super("CGCaptchaPollingState", machine);
    }

    @Override
    protected void processHttpResponse(HttpResponse2 response) {
        GisInfo gisInfo = new GisTagParser(ownerName).getGISInfo(response.getResponseBody());
        if (gisInfo == null) {
            notifyCaptchaFailure(17001);
        } else if (gisInfo.getResponseCode() == 201) {
            handleDelay(gisInfo.getDelay());
            if (isActive()) {
                continuePolling(response.getURL());
            }
        } else if (StringUtils.isNullOrEmpty(gisInfo.getLoginURL())) {
            notifyCaptchaFailure(gisInfo.getResponseCode());
        } else {
            GisAuthenticator gis = (GisAuthenticator) machine;
            LoginPayload login = new LoginPayload(response.getURL(), gisInfo.getLoginURL(), null, null, false);
            login.setUserCreds(gis.getUsername(), gis.getPassword(), false);
            login.setAuthRetry(gis.isAuthRetryEnabled());
            StateMachineEvent event = new LoginEvt(login);
            event.setAccumulator(accumulator);
            postEvent(event);
        }
    }
}
