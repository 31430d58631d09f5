/*
 * Common base for the FHIS states: it treats the owning state machine as an FHISAuthenticator and
 * forwards reads of its AmIOn list, lookup URL and accumulators to it. Result helpers write status
 * leaves both into the state's own accumulator and into the main one, while error traces go only
 * into the state's accumulator as nested ErrorTrace nodes. foundRegexMatch gives subclasses a
 * partial-match test of a page against a configured pattern.
 */
package com.sollevel.auth.fhis.states;

import app.device.AmIOnEntry;
import app.device.Logger2;
import app.device.StringUtils;
import app.device.TimeUtils;
import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;
import com.sollevel.auth.fhis.FHISAuthenticator;
import com.sollevel.statemachine.BaseState;
import com.sollevel.statemachine.StateMachine;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class FhisBaseState extends BaseState {

	FHISAuthenticator controller;
	
	public FhisBaseState(String name, StateMachine stateMachine)	{
		super(name, stateMachine);
		// The cast requires the state machine passed in to be an FHISAuthenticator; any other
		// StateMachine throws ClassCastException at construction.
		controller = (FHISAuthenticator) stateMachine;
	}
	
	/**
	 * Add the given status result and code into the state's accumulator
	 * and into the main accumulator.
	 * 
	 * @param statusCode the result code to add to the accumulator.
	 * @param statusString the status string to add to the accumulator.
	 */
	protected void addAuthenticationResult(int statusCode, String statusString) {
		accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", String.valueOf(statusCode)));
		Logger2.i(ownerName, new Object[] { "SQM_CODE: ", statusCode });
		accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatus", statusString));
		accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
		accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
		accumulator.addLeafAccumulator(new LeafAccumulator("sqmFhisErrorCode", Integer.toString(statusCode)));
		// add connection status and error code to the main accumulator
		addAuthenticationResultInMainAccumulator(statusCode, statusString);
	}
	
	/**
	 * Writes the same code, status and end times as addAuthenticationResult but no
	 * sqmFhisErrorCode; the time is read again here, so the two accumulators can differ by a few
	 * milliseconds.
	 */
	protected void addAuthenticationResultInMainAccumulator(int statusCode, String statusString) {

		Accumulator mainAccumulator = getMainAccumulator();
		mainAccumulator.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", String.valueOf(statusCode)));
		Logger2.i(ownerName, new Object[] { "SQM_CODE: ", statusCode });
		
		mainAccumulator.addLeafAccumulator(new LeafAccumulator("connectionStatus", statusString));
		
		mainAccumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
		mainAccumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTimeMillis", Long.toString(System.currentTimeMillis())));
	}
	
	/**
	 * Each call adds a new ErrorTrace child, so repeated failures stack as separate Code/Detail
	 * pairs instead of replacing each other.
	 */
	protected void addErrorTrace(String errorCode, String errorMessage) {
		Accumulator errorTrace = new Accumulator("ErrorTrace");
		errorTrace.addLeafAccumulator(new LeafAccumulator("Code", errorCode));
		errorTrace.addLeafAccumulator(new LeafAccumulator("Detail", errorMessage));
		accumulator.addAccumulator(errorTrace);
	}
	
	/**
	 * find() looks for the pattern anywhere in the page, so the regex need not cover the whole
	 * body; a null or empty regex or page gives false.
	 */
	protected boolean foundRegexMatch(String html, String regex) {
		boolean found = false;
		
		if (StringUtils.isNullOrEmpty(regex) || StringUtils.isNullOrEmpty(html)) {
			return false;
		}
		
		// An invalid pattern makes Pattern.compile throw PatternSyntaxException, which is not
		// caught here.
		Pattern pattern = Pattern.compile(regex);
				
		Matcher matcher = pattern.matcher(html);
        found = matcher.find();

        return found;
	}	
	
	/**
	 * The accessors are final and ask the controller on each call, so every state reads the
	 * machine's current values rather than copies.
	 */
	public final ArrayList<AmIOnEntry> getAmIOnList() {
		return controller.getAmIOnList();
	}
	
	public final Accumulator getFhisAccumulator() {
		return controller.getFhisAccumulator();
	}
	
	public final String getLookUpUrl() {
		return controller.getLookUpUrl();
	}
	
	public final Accumulator getMainAccumulator() {
		return controller.getMainAccumulator();
	}
	
}
