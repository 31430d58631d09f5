/*
 * Routes the reply to a captcha poll. HTTP 200 or 302 goes to the owning state's
 * processHttpResponse. A transport error or any other status records an ErrorTrace and posts a
 * captcha failure whose code depends on the status.
 */
package com.sollevel.auth.gis.state;

import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

/**
 * Monitors the connection that polls for the result of captcha
 *
 */
class CaptchaPollCallback extends HttpResponseListener{
	
	final CaptchaPollingState outerState;
	
	final String pollUrl;
	
	CaptchaPollCallback(CaptchaPollingState outer, String pollUrl){
		outerState = outer;
		this.pollUrl = pollUrl;
	}
	
	@Override
	public void onError(HttpResponse2 response) {
		int code = response.getResponseCode();
		
		JsonLogger.e(outerState.ownerName, String.format("Captcha polling error: URL=%s HttpStatusCode=%d", pollUrl, code));
		
		outerState.addErrorTrace(String.valueOf(code), 
		   		response.getThrowable().getMessage());
		
		// A response code of -4 maps to 23420, and every other transport error code maps to 17402.
		if (  code != -4 )
				outerState.notifyCaptchaFailure(17402);
		else
		{
			outerState.notifyCaptchaFailure(23420);
		}
		
	}

	@Override
	public void onSuccess(HttpResponse2 response) {
		
		int code = response.getResponseCode();
		
		JsonLogger.i(outerState.ownerName, "HTTP code returned(captcha polling): ", code);
		
		if(code == 200 || code == 302)
			outerState.processHttpResponse(response);
		else{
			JsonLogger.e(outerState.ownerName, String.format("GIS failure: HTTP code = %d", code));
			
			outerState.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
			
			// Statuses from 400 to 600 inclusive give 17510, for example 503; others such as 204
			// or 304 give 17001.
			if(code < 400 || code > 600){
				outerState.notifyCaptchaFailure(17001);
			}
			else
			{
				outerState.notifyCaptchaFailure(17510);
			}
		}
			
	}
	

}
