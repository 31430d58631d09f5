/*
 * On entry, reads the ActionPayload, finds the named FhisAction in the FhisDataRecord and sends
 * that action's URL as an HTTP GET; any other method or data type fails at once with code 22501.
 * The response goes to AuthResponseHandler, which holds the state only weakly and drops the result
 * if the state is gone. A 200 whose body matches the action's response regex, or an empty 200
 * body, posts TestAmIOnReqEvt; a non-matching body, an error callback or any other status posts
 * AuthenticationFailedEvt. Errors and non-200 statuses also record an error trace in the state's
 * accumulator.
 */
package com.sollevel.auth.fhis.states;

import app.device.AppConstants;
import app.device.StringUtils;
import com.sollevel.auth.fhis.data.FhisAction;
import com.sollevel.auth.fhis.data.FhisData;
import com.sollevel.auth.fhis.data.FhisDataRecord;
import com.sollevel.auth.fhis.events.AuthenticationFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.payloads.ActionPayload;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;
import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

import java.lang.ref.WeakReference;

public class FhisAuthenticateState extends FhisBaseState {

	public FhisAuthenticateState(StateMachine stateMachine) {
		super("FHISAuthenticateState: ", stateMachine);
	}

	@Override
	public void onEnter() {
		super.onEnter();
		
		startAuthentication();
	}

	private void startAuthentication() {
		ActionPayload payload = (ActionPayload) getPayload();
		FhisData fhisData = payload.getFhisData();
		// Only FhisDataRecord holds per-action entries, so null and any other FhisData type fail
		// with 22501 before a request is sent.
		if (fhisData == null || !(fhisData instanceof FhisDataRecord)) {
			JsonLogger.e(ownerName, "Wrong type of FHIS data. Cannot support V2");
			postAuthFailed(22501);
		}
		else {
			String actionID = payload.getActionId();
			
			FhisAction fhisAction = ((FhisDataRecord)fhisData).getFhisAction(actionID);
			
			String action = fhisAction.getAction();
			String method = fhisAction.getMethod();
			String regex = fhisAction.getResponseRegex();
			
			// The method compare ignores case, so "GET" passes too; the request then goes out with
			// the method argument 0.
			if (method.equalsIgnoreCase("get")) {
				sendAuthRequest(action, 0, regex);
			}
			else {
				JsonLogger.e(ownerName, stateName, String.format("%s currently not supported! Failing Auth", method));
				postAuthFailed(22501);
			}
		}
	}
	
	/**
	 * Each call builds a fresh handler bound to this state and the expected regex, and a new
	 * HttpClientFactory to reach the Apache instance named in AppConstants.
	 */
	private void sendAuthRequest(String url, int method, String regex) {
		// Create an instance of the HttpResponseListener
		// Note: if the HttpResponseListener is not static, then it must have a reference to FhisAuthenticateState, so that 
		// an event can be posted to FhisAuthenticateState.
		HttpResponseListener listener = new AuthResponseHandler(this, regex);
		
		// create client instance
		HttpClientFactory clientFactory = new HttpClientFactory();
		// send HTTP request using apache instance
		clientFactory.getApacheInstance(AppConstants.apacheInstanceName).sendHttpRequest(url, method, null, listener);
	}

	/**
	 * Static, so it keeps no hidden reference to the enclosing state; the weak reference is the
	 * only link, letting the state be collected while a request is still pending.
	 */
	private static class AuthResponseHandler extends HttpResponseListener {

		private static final String STATE_NAME = "FHISAuthenticateState: ";

		private final WeakReference<FhisAuthenticateState> stateRef;
		private final String responseRegex;

		AuthResponseHandler(FhisAuthenticateState state, String regex) {
			// Keep a weak reference from the HttpResponseListener to FhisAuthenticateState
			stateRef = new WeakReference<FhisAuthenticateState>(state);
			this.responseRegex = regex;
		}
		
		private String extractBody(HttpResponse2 response) {
			String resp = null;
			if (response != null) {
				resp = response.getResponseBody();
			}
			
			return resp;
		}

		/**
		 * Logs status and body, then, if the state still exists, records an error trace and fails
		 * with 17001 whatever the status was.
		 */
		@Override
		public void onError(HttpResponse2 response) {
			JsonLogger.e(STATE_NAME, String.format("ResponseCode = %d", response.getResponseCode()));

			JsonLogger.i(STATE_NAME, String.format("ResponseBody: %s", extractBody(response)));
			
			FhisAuthenticateState state = stateRef.get();
			if (state != null) {
				state.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
				state.postAuthFailed(17001);
			}
		}

		@Override
		public void onSuccess(HttpResponse2 response) {
			int statusCode = response.getResponseCode();
			JsonLogger.i(STATE_NAME, String.format("ResponseCode = %d", statusCode));

			String reply = extractBody(response);
			JsonLogger.i(STATE_NAME, String.format("ResponseBody: %s", reply));

			FhisAuthenticateState state = stateRef.get();
			if (state != null) {
				
				// -1 is the code passed on when authentication is judged successful; only failure
				// branches replace it.
				int errorCode = -1;
				
				if (statusCode == 200) {
					// A body without a regex match fails with 22500. foundRegexMatch also returns
					// false for a null or empty regex, so an action with no regex fails here.
					if (!StringUtils.isNullOrEmpty(reply)) {
						if (state.foundRegexMatch(reply, responseRegex)) {
							state.postTestAmIOnRequest(errorCode);
							return;
						} else {
							JsonLogger.e(STATE_NAME, "Response does not contain expected data");
		
							errorCode = 22500;
							state.postAuthFailed(errorCode);
							return;
						}
					} else {
						JsonLogger.e(STATE_NAME, "Response is empty!");
					}
					
					// Reached only for an empty or null 200 body, which is logged but still
					// treated as success with code -1.
					state.postTestAmIOnRequest(errorCode);
					return;
				} else {
					state.addErrorTrace(String.valueOf(response.getResponseCode()), response.getResponseBody());
					
					// Example: 403 or 500 give 17510; a 302, or a 2xx other than 200, gives 17001.
					if (statusCode >= 400 && statusCode <= 600) {
						errorCode = 17510;
					} else {
						errorCode = 17001;
					}
					
					state.postAuthFailed(errorCode);
				}
			}
		}
	}
	
	private void postTestAmIOnRequest(int sqmFhisCode) {
		StateMachineEvent stateMachineEvent = new TestAmIOnReqEvt(sqmFhisCode);
		stateMachineEvent.setAccumulator(super.getAccumulator());
		super.postEvent(stateMachineEvent);
	}
	
	/**
	 * Used by every failure path, including both 22501 exits in startAuthentication; the event
	 * carries this state's accumulator.
	 */
	private void postAuthFailed(int errorCode) {
		StateMachineEvent event = new AuthenticationFailedEvt(errorCode);
		event.setAccumulator(super.getAccumulator());
		super.postEvent(event);
	}
}
