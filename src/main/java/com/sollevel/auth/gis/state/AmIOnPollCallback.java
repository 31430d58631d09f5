/*
 * Handles the reply to an AmIOn check made during captcha polling. If the body contains the
 * entry's expected response, authentication ends as a success. An error, an empty body, an empty
 * expected response or a mismatch all sleep four seconds and send the next captcha poll through
 * the owning CaptchaPollingState.
 */
package com.sollevel.auth.gis.state;

import app.device.StringUtils;

import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

class AmIOnPollCallback extends HttpResponseListener{

	final CaptchaPollingState outerState;
	
	final String pollUrl; 
	
	AmIOnPollCallback(CaptchaPollingState outer, String pollUrl){
		outerState = outer;
		this.pollUrl = pollUrl;
	}
	/**
	 * An error only means that captcha polling goes on.
	 */
	@Override
	public void onError(HttpResponse2 response) {
		
		JsonLogger.i(outerState.ownerName, "Periodic amIOn has not provided proper results. Continuing polling");
		
		outerState.startPollingAfterDelay(pollUrl);
	}

	@Override
	public void onSuccess(HttpResponse2 response) {
	
		// Both strings must be non-empty, because contains with an empty expected response would
		// match any body.
		if(StringUtils.isNullOrEmpty(outerState.amIOnEntry.getResponse()) || StringUtils.isNullOrEmpty(response.getResponseBody())){
			JsonLogger.i(outerState.ownerName, "Periodic amIOn has not provided proper results. Continuing polling");
			outerState.startPollingAfterDelay(pollUrl);
		}
		else if (response.getResponseBody().contains(outerState.amIOnEntry.getResponse())){
		
			JsonLogger.i(outerState.ownerName, "Periodic AmIOn successful! Aborting auth");
			
			// makeSqmCode prefixes a 9, so the reported code is 920004.
			outerState.finishAuthSuccess(outerState.makeSqmCode(20004));		
		}
		else{
			JsonLogger.i(outerState.ownerName, "Periodic amIOn has not provided proper results. Continuing polling");
			outerState.startPollingAfterDelay(pollUrl);
		}
		
		
	}

}
