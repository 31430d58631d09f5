package com.sollevel.auth.common.state;

import app.device.AppConstants;
import app.device.StringUtils;

import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.parser.GisTagParser;
import com.sollevel.auth.gis.payload.AuthStartPayload;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.state.GisBaseState;
import com.sollevel.auth.gis.state.GisLimits;
import com.sollevel.auth.gis.state.LookupCallback;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;

/**
 * GIS discovery: starts from the am-I-on response in the AuthStartPayload (or fetches its start
 * URL), follows redirects and meta refreshes until a page carries GIS tags, and hands that message
 * to processFinalResponse. Failures post an AuthFailureEvt with the code: 17502 too many
 * redirects, 17001 a page with neither tags nor redirect, 17510 an HTTP error status, 17402 (or
 * 23420 for SSL) a failed request.
 */
public abstract class BaseLookupState extends GisBaseState {

    protected int retryCount;
    protected String lookupAction;
    private int redirectCount;
    private String[] tlsProtocols;

    public BaseLookupState(String name, StateMachine machine) {
        super(name, machine);
    }

    /**
     * Called with the first page that carries GIS tags, and the response it came in.
     */
    protected abstract void processFinalResponse(GisInfo gisResp, HttpResponse2 httpResp);

    @Override
    public void onEnter() {
        super.onEnter();
        redirectCount = 0;
        if (!(getPayload() instanceof AuthStartPayload)) {
            JsonLogger.e(ownerName, stateName, "lookup started without AuthStartPayload");
            notifyLookupFailure(17001);
            return;
        }
        AuthStartPayload payload = (AuthStartPayload) getPayload();
        tlsProtocols = payload.getTLSProtocols();
        HttpResponse2 amIOnResponse = payload.getHttpResonseData();
        if (amIOnResponse != null) {
            lookupAction = amIOnResponse.getURL();
            handleSuccess(amIOnResponse);
        } else {
            continueLookup(payload.getStartUrl());
        }
    }

    protected void continueLookup(String url) {
        if (StringUtils.isNullOrEmpty(url)) {
            JsonLogger.e(ownerName, stateName, "no lookup URL");
            notifyLookupFailure(17300);
            return;
        }
        lookupAction = url;
        JsonLogger.i(ownerName, stateName, "lookup URL: ", url);
        new HttpClientFactory().getApacheInstance(AppConstants.USER_AGENT, tlsProtocols)
                .sendHttpRequest(url, 0, null, new LookupCallback(this));
    }

    /**
     * A 200 or 302 answer: its GIS message ends the lookup, else its redirect is followed.
     */
    public void handleSuccess(HttpResponse2 response) {
        addGisResponseDataToLoginInfoAccumulator("lookup", response);
        GisTagParser parser = new GisTagParser(ownerName);
        GisInfo gisInfo = parser.getGISInfo(response.getResponseBody());
        if (gisInfo != null) {
            JsonLogger.i(ownerName, stateName, "received: ", gisInfo.toString());
            processFinalResponse(gisInfo, response);
            return;
        }
        if (++redirectCount > GisLimits.maxRedirects) {
            JsonLogger.logDiagInfo(ownerName, stateName, "GIS failure, redirect count exceeded during lookup");
            notifyLookupFailure(17502);
            return;
        }
        String redirectUrl = parser.getRedirectURL(response);
        if (StringUtils.isNullOrEmpty(redirectUrl)) {
            JsonLogger.logDiagInfo(ownerName, stateName, "GIS tags not found and no redirect/metarefresh");
            notifyLookupFailure(17001);
            return;
        }
        continueLookup(redirectUrl);
    }

    /**
     * An HTTP error status (400 to 600) ends the lookup with 17510; any other status is left to
     * handleUnknownFailure.
     */
    public boolean handleKnownFailure(HttpResponse2 response) {
        int code = response.getResponseCode();
        if (code < 400 || code > 600) {
            return false;
        }
        addGisResponseDataToLoginInfoAccumulator("lookup", response);
        addErrorTrace(String.valueOf(code), response.getResponseBody());
        notifyLookupFailure(17510);
        return true;
    }

    public void handleUnknownFailure(HttpResponse2 response) {
        addGisResponseDataToLoginInfoAccumulator("lookup", response);
        addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
        notifyLookupFailure(17001);
    }

    public void notifyLookupFailure(int errorCode) {
        JsonLogger.i(ownerName, stateName, "lookup failed with ", errorCode);
        addAuthenticationResult(errorCode, "0");
        StateMachineEvent event = new AuthFailureEvt(errorCode);
        event.setAccumulator(accumulator);
        postEvent(event);
    }
}
