package com.sollevel.auth.gc.state;

import com.sollevel.auth.gc.events.GCCaptchaSuccessEvt;
import com.sollevel.auth.gis.parser.GisTagParser;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.state.CaptchaPollingState;
import com.sollevel.statemachine.StateMachine;

import net.ralmero.HttpResponse2;

/**
 * Polls a GC gateway while the user solves its captcha: the gateway answers pending (201, after
 * its Delay) until then, and then with its reply to the login, which goes to the authentication.
 */
public class GCCaptchaPollingState extends CaptchaPollingState {

    public GCCaptchaPollingState(StateMachine machine) {
        super("GCCaptchaPollingState", machine);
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
        } else {
            GCCaptchaSuccessEvt solved = new GCCaptchaSuccessEvt(response.getURL());
            solved.setGISMessage(gisInfo);
            solved.setAccumulator(accumulator);
            postEvent(solved);
        }
    }
}
