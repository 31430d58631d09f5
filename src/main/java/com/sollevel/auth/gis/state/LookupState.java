package com.sollevel.auth.gis.state;

import app.device.StringUtils;

import com.sollevel.auth.common.state.BaseLookupState;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.LoginEvt;
import com.sollevel.auth.gis.payload.AuthStartPayload;
import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import net.ralmero.HttpResponse2;

/**
 * GIS discovery of a GisAuthenticator. A probe that already gets the am-I-on text needs no login;
 * a gateway's redirect message (type 100, code 0) hands its login URL, with the account of the
 * authenticator, to the authentication.
 */
public class LookupState extends BaseLookupState {

    public LookupState(StateMachine machine) {
        super("LookupState: ", machine);
    }

    @Override
    public void handleSuccess(HttpResponse2 response) {
        String amIOnResponse = ((AuthStartPayload) getPayload()).getAmIOnresponse();
        String body = response.getResponseBody();
        if (response.getResponseCode() == 200 && !StringUtils.isNullOrEmpty(amIOnResponse) && body != null
                && body.contains(amIOnResponse)) {
            JsonLogger.i(ownerName, stateName, "am-I-on passed, no login needed");
            addAuthenticationResult(17050, "1");
            StateMachineEvent event = new AuthSuccessEvt(null, 17050, null);
            event.setAccumulator(accumulator);
            postEvent(event);
            return;
        }
        super.handleSuccess(response);
    }

    @Override
    protected void processFinalResponse(GisInfo gisResp, HttpResponse2 httpResp) {
        if (gisResp.getMessageType() != 100 || gisResp.getResponseCode() != 0) {
            JsonLogger.i(ownerName, stateName, "unexpected GIS message in discovery: ", gisResp.toString());
            notifyLookupFailure(17001);
            return;
        }
        if (StringUtils.isNullOrEmpty(gisResp.getLoginURL())) {
            notifyLookupFailure(17300);
            return;
        }
        GisAuthenticator gis = (GisAuthenticator) machine;
        AuthStartPayload start = (AuthStartPayload) getPayload();
        LoginPayload login = new LoginPayload(lookupAction, gisResp.getLoginURL(), null, start.getTLSProtocols(),
                start.getAllowedInSecureLogin());
        login.setUserCreds(gis.getUsername(), gis.getPassword(), false);
        login.setAuthRetry(gis.isAuthRetryEnabled());
        StateMachineEvent event = new LoginEvt(login);
        event.setAccumulator(accumulator);
        postEvent(event);
    }
}
