package com.sollevel.auth.gis;

import android.content.Context;

import app.core.AppStrings;
import app.core.accumulator.Accumulator;
import app.policy.DirectoryManager;
import app.core.events.EventBus;
import app.device.AmIOnEntry;

import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthStartEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.events.CaptchaLaunchEvt;
import com.sollevel.auth.gis.events.LoginEvt;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.events.LogoutEvt;
import com.sollevel.auth.gis.payload.AuthStartPayload;
import com.sollevel.auth.gis.payload.CaptchaUrlPayload;
import com.sollevel.auth.gis.payload.LogoutPayload;
import com.sollevel.auth.gis.state.AuthenticateState;
import com.sollevel.auth.gis.state.DoneAuthenticatingState;
import com.sollevel.auth.gis.state.ExitState;
import com.sollevel.auth.gis.state.IdleState;
import com.sollevel.auth.gis.state.LoggingOutState;
import com.sollevel.auth.gis.state.LookupState;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.AnyState;
import com.sollevel.statemachine.BaseState;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import java.util.ArrayList;

/**
 * GIS (WISPr) login: probes the am-I-on URL, finds the gateway's login URL in the GIS tags of the
 * page it is sent to, posts the account there and reads the gateway's reply. The outcome is
 * broadcast as an OMAuthenticatorEvent: 17050 for a login (or none needed), else the failure code;
 * a captcha that the gateway asks for (GC, CG) is broadcast as a CaptchaNotification with its page.
 * logoff sends the gateway's logoff URL of the last login.
 */
public class GisAuthenticator extends StateMachine implements Authenticator {

    protected IdleState idleState;
    protected LookupState lookupState;
    protected AuthenticateState authenticateState;
    protected DoneAuthenticatingState doneState;
    protected LoggingOutState loggingOutState;
    protected ExitState exitState;
    protected AnyState anyState;

    private Accumulator mainAccumulator;
    private Accumulator loginInfoAccumulator;
    private String username;
    private String password;
    private String[] tlsProtocols;
    private boolean allowedInSecureLogin;
    private boolean authRetryEnabled;
    private String logoffUrl;

    public GisAuthenticator(Context context) {
        this(context, "GisAuthenticator", "OM.GisAuthenticator");
    }

    protected GisAuthenticator(Context context, String name, String tag) {
        super(context, name, tag);
    }

    @Override
    protected void createStates() {
        idleState = new IdleState(this);
        lookupState = new LookupState(this);
        authenticateState = new AuthenticateState(this);
        doneState = new DoneAuthenticatingState(this);
        loggingOutState = new LoggingOutState(this);
        exitState = new ExitState(this);
        anyState = new AnyState(this);
    }

    @Override
    protected void initializeTransitionTable() {
        addTransition(AuthStartEvt.class, anyState, lookupState);
        addTransition(LoginEvt.class, lookupState, authenticateState);
        addTransition(AuthSuccessEvt.class, lookupState, doneState);
        addTransition(AuthFailureEvt.class, lookupState, doneState);
        addTransition(AuthSuccessEvt.class, authenticateState, doneState);
        addTransition(AuthFailureEvt.class, authenticateState, doneState);
        addTransition(LogoutEvt.class, anyState, loggingOutState);
        addTransition(LogoffDoneEvt.class, loggingOutState, idleState);
        setStateTimeout(lookupState, 60);
        setStateTimeout(authenticateState, 60);
    }

    @Override
    protected boolean onEvent(StateMachineEvent evt) {
        if (evt instanceof AuthSuccessEvt) {
            AuthSuccessEvt success = (AuthSuccessEvt) evt;
            logoffUrl = success.getLogOffUrl();
            notifyConnectionManager(success.getCode());
        } else if (evt instanceof AuthFailureEvt) {
            notifyConnectionManager(((AuthFailureEvt) evt).getErrorCode());
        } else if (evt instanceof CaptchaLaunchEvt) {
            // no state takes it: the connection manager has the page shown while the outcome is polled
            String captchaUrl = ((CaptchaUrlPayload) evt.getPayload()).getCaptchaURL();
            EventBus.getInstance().broadcast(new OMAuthenticatorEvent(new CaptchaNotification(captchaUrl)));
        } else if (evt instanceof CaptchaFailureEvt) {
            notifyConnectionManager(((CaptchaFailureEvt) evt).getErrorCode());
        }
        return true;
    }

    @Override
    public BaseState getInitialState() {
        return idleState;
    }

    @Override
    public BaseState getFinalState() {
        return exitState;
    }

    @Override
    public String getOwnerName() {
        return "GisAuthenticator";
    }

    /**
     * Adds the login's record to the main accumulator and broadcasts the result.
     */
    protected void notifyConnectionManager(int code) {
        JsonLogger.i(getOwnerName(), "login result ", code);
        if (mainAccumulator != null && loginInfoAccumulator != null) {
            mainAccumulator.addAccumulator(loginInfoAccumulator);
        }
        EventBus.getInstance().broadcast(new OMAuthenticatorEvent(new AuthNotification(code)));
    }

    @Override
    public void initialize() {
        super.start();
    }

    @Override
    public void uninitialize() {
        super.shutdown();
    }

    /**
     * Probes the first am-I-on entry of the request (the engine configuration's am-I-on URL when
     * the request has none), or starts from the probe response the request carries.
     */
    @Override
    public void login(LoginRequest loginRequest) {
        JsonLogger.i(getOwnerName(), "******** GIS LOGIN ********");
        String startUrl;
        String amIOnResponse;
        ArrayList<AmIOnEntry> amIOnList = loginRequest.getAmIOnList();
        if (amIOnList != null && !amIOnList.isEmpty()) {
            startUrl = amIOnList.get(0).getUrl();
            amIOnResponse = amIOnList.get(0).getResponse();
        } else {
            startUrl = DirectoryManager.getInstance(appContext).getAmIOnUrl();
            amIOnResponse = appContext.getString(AppStrings.response_sub_string);
        }
        AuthStartPayload payload = loginRequest.getHttpResponse() != null
                ? new AuthStartPayload(loginRequest.getHttpResponse(), amIOnResponse, tlsProtocols, allowedInSecureLogin)
                : new AuthStartPayload(startUrl, amIOnResponse, tlsProtocols, allowedInSecureLogin);
        StateMachineEvent event = new AuthStartEvt(payload);
        event.setAccumulator(startLoginInfo());
        postEvent(event);
    }

    /**
     * Starts the record of a new login and returns it.
     */
    protected Accumulator startLoginInfo() {
        loginInfoAccumulator = new Accumulator("GisLoginInfo");
        return loginInfoAccumulator;
    }

    @Override
    public void logoff(String userId) {
        JsonLogger.i(getOwnerName(), "******** GIS LOGOFF ********");
        StateMachineEvent event = new LogoutEvt(new LogoutPayload(logoffUrl, tlsProtocols));
        event.setAccumulator(loginInfoAccumulator != null ? loginInfoAccumulator : new Accumulator("GisLoginInfo"));
        postEvent(event);
    }

    public Accumulator getLoginInfoAccumulator() {
        return loginInfoAccumulator;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public boolean isAuthRetryEnabled() {
        return authRetryEnabled;
    }

    @Override
    public void setAccumulator(Accumulator accumulator) {
        mainAccumulator = accumulator;
    }

    @Override
    public void setAuthTimeout(int authTimeout) {
        setStateTimeout(authenticateState, authTimeout);
    }

    @Override
    public void setTLSProtocols(String[] tlsProtocols) {
        this.tlsProtocols = tlsProtocols;
    }

    @Override
    public void setConnectionFlowAccumulator(Accumulator connectionFlowAccumulator) {
    }

    @Override
    public void setAuthRetryEnabled(boolean authRetryEnabled) {
        this.authRetryEnabled = authRetryEnabled;
    }

    @Override
    public void setSessionId(String sessionId) {
    }

    @Override
    public void setUserCreds(String username, String password, boolean anonymousMode) {
        this.username = username;
        this.password = password;
    }

    @Override
    public void setAllowedInSecureLogin(boolean allowedInSecureLogin) {
        this.allowedInSecureLogin = allowedInSecureLogin;
    }
}
