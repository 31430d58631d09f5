/*
 * Turns the HTTP result of the logout request into a LoggingOutState action. 200 and 302 go to
 * processHttpResponse. A transport error or any other status records an ErrorTrace with the code
 * and detail, then posts LogoffDoneEvt straight away.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

/**
 * Handles the responses of logoff
 */
class LogoffCallback extends HttpResponseListener{

	final LoggingOutState owner;
	
	LogoffCallback(LoggingOutState owner_){
		owner = owner_;
	}
	
	/**
	 * Even on an error the logoff is reported as done.
	 */
	@Override
	public void onError(HttpResponse2 response){
		JsonLogger.e(owner.ownerName, owner.stateName, String.format("Http error. Code = %d", response.getResponseCode()));

		// The detail is the throwable's message, so an error response is expected to carry a
		// throwable.
		owner.addErrorTrace(String.valueOf(response.getResponseCode()), 
				response.getThrowable().getMessage());
		
		owner.postLogoffDone();
	}
	
	@Override
	public void onSuccess(HttpResponse2 response){
		int code = response.getResponseCode();
		
		JsonLogger.i(owner.ownerName, owner.stateName, "HTTP code returned(logoff state): ", code);
		
		if(code == 200 || code == 302)
			owner.processHttpResponse(response);
		else{
			JsonLogger.e(owner.ownerName, owner.stateName, String.format("GIS logout failure: HTTP code = %d", code));
			
			
			owner.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
			owner.postLogoffDone();
		}
	}

}
