/*
 * Drives captcha polling for a GIS login. onEnter resets the counters and the start time, reads
 * the AmIOn entry from the PollPayload and starts polling. Each captcha poll goes out with a
 * CaptchaPollCallback, whose result either reaches the subclass's processHttpResponse or ends in a
 * CaptchaFailureEvt. continuePolling chooses between a captcha poll and an AmIOn check; the AmIOn
 * callback either posts AuthSuccessEvt or resumes with a delayed captcha poll. Every delay blocks
 * the calling thread through handleDelay.
 */
package com.sollevel.auth.gis.state;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import app.device.AmIOnEntry;
import app.device.AppConstants;
import app.device.StringUtils;

import app.core.accumulator.Accumulator;

import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.payload.PollPayload;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import app.http.HttpRequestSender;
import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;

/**
 * CaptchaPollingState polls for the result of captcha
 * 
 *
 */
public abstract class CaptchaPollingState extends GisBaseState{
	private int pollCount;
	
	private long startTime;
	
	/**
	 * Number of AmIOn checks made so far; a check is due only while the whole minutes since
	 * startTime exceed it.
	 */
	private int pollIntervalMinutes = 0;
	
	/**
	 * reset clears this flag and nothing in this class sets it true, so AmIOn checks stay off
	 * unless a subclass enables them.
	 */
	protected boolean amIOnEnabled = false;
	
	AmIOnEntry amIOnEntry;
	
	protected int redirectCount = 0;
	
	public CaptchaPollingState(String name, StateMachine owner){
		super(name, owner);
	}
	
	/**
	 * Goes straight to a captcha poll after four seconds and skips the AmIOn test, so a failed
	 * AmIOn check is never followed directly by another.
	 */
	void startPollingAfterDelay(String pollUrl){
		handleDelay(4);
		pollCaptcha(pollUrl);
	}
	
	private boolean shouldCheckAmIOn(){
		
		/**
		 * assume captcha polling is just started
		 */
		boolean intervalPass = (int)((System.currentTimeMillis() - startTime)/60000) > pollIntervalMinutes?true:false;
		
		return (amIOnEntry != null && amIOnEnabled && intervalPass)?true:false;
	}
	
	private void checkAmIOn(String pollUrl){
		JsonLogger.i(ownerName, "Checking AmIOn");
		// need some delay before next round of polling.
		handleDelay(4);
		
		HttpRequestSender sender = new HttpClientFactory().getApacheInstance(amIOnEntry.getUserAgent());
		
		sender.sendHttpRequest(amIOnEntry.getUrl(), 0, null, new AmIOnPollCallback(this, pollUrl));
	}
	
	void finishAuthSuccess(int sqmCode){
		JsonLogger.i(ownerName, "Auth success with ", sqmCode);
		
		addAuthenticationResult(sqmCode, "1");
		
		StateMachineEvent authSucEvt = new AuthSuccessEvt( null, sqmCode, null);
		
		authSucEvt.setAccumulator(this.accumulator);
		
		super.postEvent(authSucEvt);
	}
	
	private void pollCaptcha(String pollUrl){
		if(StringUtils.isNullOrEmpty(pollUrl)){
			JsonLogger.e(ownerName, "Error!!! No captcha polling url");
			notifyCaptchaFailure(17303);
			return;
		}
		JsonLogger.i(ownerName, "Captcha polling url: ", pollUrl);
		
		Accumulator acc = getAccumulator();
		// The redirect count is written only when the accumulator already holds a non-empty
		// GISRedirectCount.
		if ( acc != null  && !(StringUtils.isNullOrEmpty( acc.getValue("GISRedirectCount") ) ) )
		{
			super.updateValue("GISRedirectCount", String.valueOf(redirectCount));
		}
		
		HttpRequestSender sender = new HttpClientFactory().getApacheInstance(AppConstants.USER_AGENT);
		
		sender.sendHttpRequest(pollUrl, 0, null, new CaptchaPollCallback(this,pollUrl));
		
		pollCount ++;
		JsonLogger.i(ownerName, String.format("Captcha polling URL=%s PollCount=%d", pollUrl, pollCount));
	}

	private void reset(){
		pollCount = redirectCount = 0;
		amIOnEnabled = false;
		pollIntervalMinutes = 0;
		startTime = System.currentTimeMillis();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		reset();
		
		// Precondition: the payload must be a non-null PollPayload, otherwise the cast or
		// getAmIOnEntry throws.
		PollPayload payload = (PollPayload)super.getPayload();
		
		amIOnEntry = payload.getAmIOnEntry();
		
		startPolling(payload);
	}
	
	protected void continuePolling(String pollUrl){
		if(shouldCheckAmIOn()){
			pollIntervalMinutes ++;
			checkAmIOn(pollUrl);
		}
		else{
			pollCaptcha(pollUrl);
		}
	}
		
	/**
	 * Asks the captcha page to close: it does not outlive the polling.
	 */
	@Override
	public void onExit() {
		super.onExit();
		LocalBroadcastManager.getInstance(appContext).sendBroadcast(new Intent("com.renberen.DISMISS_CAPTCHA"));
	}
	
	protected abstract void processHttpResponse(HttpResponse2 response);
	
	public void resetCaptchaPollCounter(){
		pollCount = 0;
	}
	
	protected final int getCaptchaPollCount(){
		return pollCount;
	}
	
	protected void startPolling(PollPayload payload){
		continuePolling(payload.getPollURL());
	}
	
	protected void notifyCaptchaFailure(int statusCode){
		addAuthenticationResult(statusCode, "0");
		
		StateMachineEvent failEvt = new CaptchaFailureEvt(statusCode);
		failEvt.setAccumulator(this.accumulator);
		
		super.postEvent(failEvt);
	}

}
