/*
 * Handles the response to one AmIOn request made by TestAmIOnState, reading that state's shared
 * retryCount and amIOnList and reporting through its postResult. A body that contains any expected
 * response string posts a success code chosen from the earlier error code. Errors and bodies that
 * match nothing schedule another startTestAmIOn after 3000 ms until a retry limit is reached; then
 * the earlier error code is posted, or 22005 when there was none.
 */
package com.sollevel.auth.fhis.states;

import com.sollevel.jsonlog.logger.JsonLogger;

import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

class AmIOnCallback extends HttpResponseListener {
	final TestAmIOnState state;
	final int errorCode;
	
	AmIOnCallback(TestAmIOnState state, int errorCode) {
		this.state = state;
		this.errorCode = errorCode;
	}
	
	@Override
	public void onError(HttpResponse2 httpResponse) {
		// retryCount is incremented before each send, so the first error (count 1) retries once,
		// and an error on the second attempt gives up.
		if (state.retryCount >= 2) {
			JsonLogger.d(state.ownerName, state.stateName, "AmIon fail");
			
			// -1 means there is no earlier error code to report
			if (errorCode == -1)
				state.postResult(22005);
			else
				state.postResult(errorCode);
		} else {
	        postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	state.startTestAmIOn(errorCode);
	            }
	        }, 3000L);
		}	
	}

	@Override
	public void onSuccess(final HttpResponse2 httpResponse) {
		JsonLogger.d(state.ownerName, state.stateName, "AmIon success");
		
		String respBody = httpResponse.getResponseBody();
		// A null body, a null list or an empty list posts nothing and ends the attempt without a
		// retry.
		if (respBody == null || state.amIOnList == null)
			return;

		for (int i = 0; i < state.amIOnList.size(); i++) {
			if (respBody.contains(state.amIOnList.get(i).getResponse())) {
				// Report the success code that belongs to the earlier failure code
				if (errorCode == -1) {
					state.postResult(22000);
					JsonLogger.i(state.ownerName, state.stateName, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 22000);
				} else if (errorCode == 22101) {
					state.postResult(22100);
					JsonLogger.i(state.ownerName, state.stateName, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 
							22100);
				} else if (errorCode == 22201) {
					state.postResult(22200);
					JsonLogger.i(state.ownerName, state.stateName, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 
							22200);
				} else if (errorCode == 22301) {
					state.postResult(22300);
					JsonLogger.i(state.ownerName, state.stateName, "onSuccess - FHIS_LOGIN_SUCCEEDED with ", 
							22300);
				}
				return;
			} else if (i == state.amIOnList.size() - 1) {
				JsonLogger.d(state.ownerName, state.stateName, "onSuccess - responsebody do not match retry");

				if (state.retryCount >= 6) {	                    	
					if (errorCode == -1)
						state.postResult(22005);
					else
						state.postResult(errorCode);
				} else {
					postDelayed(new Runnable() {
						@Override
						public void run() {
							state.startTestAmIOn(errorCode);
						}
					}, 3000L);
				}
			}
		}
	}	
}
