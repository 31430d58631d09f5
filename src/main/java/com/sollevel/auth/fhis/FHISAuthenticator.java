/*
 * Runs one FHIS login as a state machine. login() reads the SSID and BSSID from an
 * FhisLoginRequest, chooses the lookup URL from the AmIOn list, creates a new per-login
 * accumulator and posts a LookupEvt, which moves the machine from idle into lookup. The transition
 * table then leads from lookup to authentication, to the AmIOn test or to the done state, and
 * onEvent passes each event to its handler. The lookup-failed, authentication-failed and
 * AmIOn-result handlers merge the per-login accumulator into the main one and broadcast an
 * OMAuthenticatorEvent on the event bus, so setAccumulator must be called before any of those
 * events arrive.
 */
package com.sollevel.auth.fhis;

import android.content.Context;

import app.device.AmIOnEntry;
import app.policy.DirectoryManager;

import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.auth.fhis.events.AuthenticateEvt;
import com.sollevel.auth.fhis.events.AuthenticationFailedEvt;
import com.sollevel.auth.fhis.events.ExitEvt;
import com.sollevel.auth.fhis.events.LookupEvt;
import com.sollevel.auth.fhis.events.LookupFailedEvt;
import com.sollevel.auth.fhis.events.TestAmIOnReqEvt;
import com.sollevel.auth.fhis.events.TestAmIOnResultEvt;
import com.sollevel.auth.fhis.states.DoneState;
import com.sollevel.auth.fhis.states.ExitState;
import com.sollevel.auth.fhis.states.FhisAuthenticateState;
import com.sollevel.auth.fhis.states.FhisLookupState;
import com.sollevel.auth.fhis.states.IdleState;
import com.sollevel.auth.fhis.states.TestAmIOnState;
import com.sollevel.auth.Authenticator;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.BaseState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import app.core.accumulator.Accumulator;
import app.core.events.EventBus;

import java.util.ArrayList;

public class FHISAuthenticator extends StateMachine implements Authenticator {

	/**
	 * Supplied by the caller through setAccumulator; every notification merges the per-login
	 * accumulator into it.
	 */
	protected Accumulator mainAccumulator;
	/**
	 * Replaced on every login and attached to the LookupEvt, so data gathered during one attempt
	 * stays separate from the previous attempt.
	 */
	private Accumulator fhisAccumulator;

	protected IdleState initialState2;
	protected FhisLookupState lookupState;
	protected FhisAuthenticateState authenticateState;
	protected TestAmIOnState testAmIOnState;
	/**
	 * Reached from LookupFailedEvt, AuthenticationFailedEvt and TestAmIOnResultEvt in the
	 * transition table.
	 */
	protected DoneState failedState;
	protected ExitState finalState2;
	/**
	 * Used only as the source state of the ExitEvt transition.
	 */
	protected AnyState exitState;
	
	/**
	 * Set by login from the request and exposed through getAmIOnList.
	 */
	private ArrayList<AmIOnEntry> amIOnList;
	/**
	 * Set by login through selectSniffUrl and exposed through getLookUpUrl.
	 */
	private String lookUpUrl;

	public FHISAuthenticator(Context context) {
		this(context, "FHISAuthenticator", "FHISAuthenticator");
	}

	/**
	 * Subclasses use this to supply their own log id and instance name.
	 */
	protected FHISAuthenticator(Context ctx, String logId, String instanceName) {
		super(ctx, logId, instanceName);
	}

	/**
	 * Builds every state with this machine as its owner; only the lookup state also receives the
	 * application context.
	 */
	@Override
	protected void createStates() {
		initialState2 = new IdleState(this);
		lookupState = new FhisLookupState(appContext, this);
		authenticateState = new FhisAuthenticateState(this);
		testAmIOnState = new TestAmIOnState(this);
		failedState = new DoneState(this);
		finalState2 = new ExitState(this);
		exitState = new AnyState(this);
	}

	// Initializes the transition table with all the possible state
	// transitions.
	@Override
	protected void initializeTransitionTable() {
		addTransition(LookupEvt.class, initialState2, lookupState);
		addTransition(LookupFailedEvt.class, lookupState, failedState);
		addTransition(TestAmIOnReqEvt.class, lookupState, testAmIOnState);
		addTransition(AuthenticateEvt.class, lookupState, authenticateState);
		addTransition(AuthenticationFailedEvt.class, authenticateState, failedState);
		addTransition(TestAmIOnReqEvt.class, authenticateState, testAmIOnState);
		// The AmIOn test has no transition back into authentication here, so its result event
		// leads only to the done state.
		addTransition(TestAmIOnResultEvt.class, testAmIOnState, failedState);
		addTransition(ExitEvt.class, exitState, finalState2);
		// Of all the states, only lookup is given a timeout.
		setStateTimeout(lookupState, 300);
	}
	
	// This function handles all the events that were raised during the FHIS authentication.
	// Returns true if the event was processed; otherwise returns false.
	@Override
	protected boolean onEvent(StateMachineEvent evt) {
		// Dispatch compares exact classes, so a subclass of one of these events matches no branch
		// and is reported as not processed.
		Class<? extends StateMachineEvent> evtClass = evt.getClass();
		boolean eventProcessed = false;

		if (evtClass.equals(LookupEvt.class)) {
			eventProcessed = onLookup();
		} else if (evtClass.equals(LookupFailedEvt.class)) {
			eventProcessed = onLookupFailed((LookupFailedEvt) evt);
		} else if (evtClass.equals(TestAmIOnReqEvt.class)) {
			eventProcessed = onTestAmIOnReq();
		} else if (evtClass.equals(TestAmIOnResultEvt.class)) {
			eventProcessed = onTestAmIOnResult((TestAmIOnResultEvt) evt);
		} else if (evtClass.equals(AuthenticateEvt.class)) {
			eventProcessed = onAuthenticate((AuthenticateEvt) evt);
		} else if (evtClass.equals(AuthenticationFailedEvt.class)) {
			eventProcessed = onAuthenticationFailed((AuthenticationFailedEvt) evt);
		}
		return eventProcessed;
	}

	/**
	 * Accepts the event with no extra work; it is protected, so subclasses can add their own
	 * handling.
	 */
	protected boolean onLookup() {
		return true;
	}

	protected boolean onTestAmIOnReq() {
		return true;
	}

	/**
	 * Reports the code carried by the AmIOn test result as an FHIS notification.
	 */
	protected boolean onTestAmIOnResult(TestAmIOnResultEvt evt) {
		notifyConnectionManager(new FHISAuthNotification(evt.getCode()));
		return true;
	}

	/**
	 * Accepts the event with no extra work; private, so subclasses cannot override it.
	 */
	private boolean onAuthenticate(AuthenticateEvt evt) {
		return true;
	}

	/**
	 * Reports the lookup error code to the connection manager.
	 */
	protected boolean onLookupFailed(LookupFailedEvt evt) {
		notifyConnectionManager(new FHISAuthNotification(evt.getErrorCode()));
		return true;
	}
	
	private boolean onAuthenticationFailed(AuthenticationFailedEvt evt) {
		notifyConnectionManager(new FHISAuthNotification(evt.getErrorCode()));
		return true;
	}
	
	@Override
	public BaseState getInitialState() {
		return initialState2;
	}

	@Override
	public BaseState getFinalState() {
		return finalState2;
	}

	@Override
	public String getOwnerName() {
		return "FHISAuthenticator";
	}

	/**
	 * Starts from the directory's AmIOn URL and replaces it with the URL of the first list entry
	 * when the list has one. For example, a list of two entries yields the first entry's URL and
	 * ignores the second, while a null or empty list keeps the directory URL and logs an error.
	 */
	private String selectSniffUrl(ArrayList<AmIOnEntry> amIOnList) {		
		String url = DirectoryManager.getInstance(appContext).getAmIOnUrl();
		if (amIOnList != null) {
			if (amIOnList.size() == 0) {
				JsonLogger.e("FHISAuthenticator", String.format(
						"No sniff URL configured, using default: %s", url));
			} else {
				url = amIOnList.get(0).getUrl();
			}
		} else {
			JsonLogger.e("FHISAuthenticator",
					"AmIOnList is null. So returning DEFAULT_SNIFF_URL");
		}
		return url;
	}

	@Override
	public void initialize() {
		super.start();
	}

	@Override
	public void uninitialize() {
		super.shutdown();
	}

	@Override
	public void login(LoginRequest loginReq) {
		JsonLogger.i("FHISAuthenticator",
				"******** FHISAuthenticator LOGIN ********");
		// The cast throws ClassCastException if the request is any other LoginRequest subtype.
		FhisLoginRequest req = (FhisLoginRequest) loginReq;
		FhisLoginData data = req.getFhisLoginData();
		String ssid = data.getSsid();
		String bssid = data.getBssid();

		// Kept in fields so the list and the chosen URL for this login stay readable through the
		// getters.
		amIOnList = req.getAmIOnList();
		lookUpUrl = selectSniffUrl(amIOnList);
		
		// A new accumulator for each login, so the per-login data does not carry over between
		// attempts.
		fhisAccumulator = new Accumulator("FhisLoginInfo");
		StateMachineEvent loginEvent = new LookupEvt(ssid, bssid);
		loginEvent.setAccumulator(fhisAccumulator);
		// Posting the LookupEvt makes the idle state move to lookup, following the first entry of
		// the transition table.
		super.postEvent(loginEvent);
	}

	/**
	 * Only logs; it posts no event and leaves the state unchanged.
	 */
	@Override
	public void logoff(String userId) {
		JsonLogger.i("FHISAuthenticator", "******** LOGOUT ********");
	}

	@Override
	public void setAccumulator(Accumulator acc) {
		mainAccumulator = acc;
	}

	public ArrayList<AmIOnEntry> getAmIOnList() {
		return amIOnList;
	}
	
	public String getLookUpUrl() {
		return lookUpUrl;
	}
	
	public final Accumulator getMainAccumulator() {
		return mainAccumulator;
	}

	public final Accumulator getFhisAccumulator() {
		return fhisAccumulator;
	}
	
	/**
	 * Adds the FHIS accumulator to the main one and broadcasts the
	 * notification to the connection manager.
	 * @param notification The notification to send to the connection manager.
	 */
	public void notifyConnectionManager(AuthNotification notification) {
		// Throws NullPointerException if setAccumulator was never called; each call merges the
		// current per-login accumulator again, once for every notification.
		mainAccumulator.addAccumulator(fhisAccumulator);
		OMAuthenticatorEvent event = new OMAuthenticatorEvent(notification);
		EventBus.getInstance().broadcast(event);
	}

	@Override
	public void setAuthTimeout(int authTimeout) {
		// Not implemented
	}

	@Override
	public void setTLSProtocols(String[] tlsProtocols) {
		// Not implemented
	}

	@Override
	public void setConnectionFlowAccumulator(Accumulator connectionFlowAccumulator) {
		// Not implemented
	}

	@Override
	public void setAuthRetryEnabled(boolean authRetryEnabled) {
		// Not implemented
	}

	@Override
	public void setSessionId(String sessionId) {
		// Not implemented		
	}

	@Override
	public void setUserCreds(String username, String password,
			boolean anonymousMode) {
		// Not implemented
		
	}
	
	@Override
	public void setAllowedInSecureLogin(boolean allowedInSecureLogin) {
		// Not implemented
	}
}
