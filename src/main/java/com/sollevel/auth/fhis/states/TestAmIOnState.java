/*
 * Runs the AmIOn check when the state is entered. It caches the lookup URL, the expected-response
 * list and the accumulator from the base state, then sends a request to the lookup URL with an
 * AmIOnCallback. That callback retries through startTestAmIOn and finishes through postResult.
 * retryCount and amIOnList are package-visible because the callback shares them.
 */
package com.sollevel.auth.fhis.states;

import app.device.AmIOnEntry;

import app.core.accumulator.Accumulator;

import app.http.HttpRequestSender;

import com.sollevel.auth.fhis.events.TestAmIOnResultEvt;
import com.sollevel.auth.fhis.payloads.ErrorPayload;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import net.ralmero.HttpClientFactory;

import java.util.ArrayList;

/**
 * 
 * This class make the AMI ON call and sends back a TestAmIOnResultEvt
 * 
 */
public class TestAmIOnState extends FhisBaseState {
	int retryCount;
	private String lookUpUrl;
	ArrayList<AmIOnEntry> amIOnList;
	private Accumulator fhisAccumulator;

	public TestAmIOnState(StateMachine m) {
		this("FHISTestAmIOnState: ", m);
	}

	public TestAmIOnState(String name, StateMachine m) {
		super(name, m);
	}

	final void startTestAmIOn(int errorCode) {

		JsonLogger.i(ownerName, stateName, "startTestAmIOn: errorCode = ", errorCode);

		// Counted before sending, so the callback sees 1 on the first attempt. onEnter resets the
		// count to 0.
		retryCount++;

		HttpRequestSender requester = new HttpClientFactory().getApacheInstance("");
		requester.setAllowHtmlRedirect(true);
		requester.setFollowHttpRedirects(true);

		requester.sendHttpRequest(
				lookUpUrl,				// url
				0,
				null,
				new AmIOnCallback(this, errorCode), // listener
				false,
				10
		);
	}

	void postResult(int result) {
		// Only 22000 is recorded with "1"; every other code records "0".
		addAuthenticationResult(result, result == 22000 ? "1" : "0");
		StateMachineEvent event = new TestAmIOnResultEvt(result);
		event.setAccumulator(fhisAccumulator);
		super.postEvent(event);
	}

	@Override
	public void onEnter() {
		super.onEnter();

		retryCount = 0;
		lookUpUrl 		= super.getLookUpUrl();
		amIOnList 		= super.getAmIOnList();
		fhisAccumulator = super.getFhisAccumulator();

		// Assumes that the entering event carries an ErrorPayload, as TestAmIOnReqEvt does. Its
		// code is passed on as the earlier error code.
		ErrorPayload payload = (ErrorPayload)getPayload();

		startTestAmIOn(payload.getmErrorCode());
	}
}
