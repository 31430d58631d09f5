package com.sollevel.auth.flt2;

import android.content.Context;

import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.flt2.events.CaptchaLaunchEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationEvent;
import com.sollevel.auth.flt2.events.CaptchaValidationFailedEvent;
import com.sollevel.auth.flt2.payload.CaptchaPayload;
import com.sollevel.auth.flt2.states.AuthenticationState;
import com.sollevel.auth.flt2.states.CaptchaDisplayState;
import com.sollevel.auth.flt2.states.LookupState;
import com.sollevel.auth.gis.CaptchaAuthInfo;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthStartEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.events.LogoffDoneEvt;
import com.sollevel.auth.gis.events.LogoutEvt;
import com.sollevel.auth.gis.payload.AuthStartPayload;
import com.sollevel.statemachine.StateMachineEvent;

/**
 * FLT2 (in-flight) login: the lookup at the captcha request API finds the gateway session
 * (jsessionid), the user solves a captcha, and the session is then authenticated with the GIS
 * reply of the gateway. Results are broadcast as GisAuthenticator does; a captcha that is not
 * solved reports 26006 (failed) or 26007 (timeout).
 */
public class Flt2Authenticator extends GisAuthenticator implements Flt2StateMachine {

    protected LookupState flt2LookupState;
    protected CaptchaDisplayState captchaDisplayState;
    protected AuthenticationState flt2AuthenticationState;

    private String networkName = "";

    public Flt2Authenticator(Context context) {
        super(context, "Flt2Authenticator", "OM.Flt2Authenticator");
    }

    @Override
    protected void createStates() {
        super.createStates();
        flt2LookupState = new LookupState(this);
        captchaDisplayState = new CaptchaDisplayState(this);
        flt2AuthenticationState = new AuthenticationState(this);
    }

    @Override
    protected void initializeTransitionTable() {
        addTransition(AuthStartEvt.class, anyState, flt2LookupState);
        addTransition(CaptchaLaunchEvent.class, flt2LookupState, captchaDisplayState);
        addTransition(AuthFailureEvt.class, flt2LookupState, doneState);
        addTransition(CaptchaValidationEvent.class, captchaDisplayState, flt2AuthenticationState);
        addTransition(CaptchaValidationFailedEvent.class, captchaDisplayState, doneState);
        addTransition(AuthSuccessEvt.class, flt2AuthenticationState, doneState);
        addTransition(AuthFailureEvt.class, flt2AuthenticationState, doneState);
        addTransition(LogoutEvt.class, anyState, loggingOutState);
        addTransition(LogoffDoneEvt.class, loggingOutState, idleState);
        setStateTimeout(flt2LookupState, 60);
        setStateTimeout(captchaDisplayState, 300);
        setStateTimeout(flt2AuthenticationState, 60);
    }

    @Override
    protected boolean onEvent(StateMachineEvent evt) {
        if (evt instanceof CaptchaLaunchEvent) {
            ((CaptchaPayload) evt.getPayload()).setNetworkName(networkName);
        } else if (evt instanceof CaptchaValidationFailedEvent) {
            notifyConnectionManager(((CaptchaValidationFailedEvent) evt).getErrorCode());
        }
        return super.onEvent(evt);
    }

    @Override
    public String getOwnerName() {
        return "Flt2Authenticator";
    }

    /**
     * A CaptchaAuthInfo names the network and the captcha request API to start from; any other
     * request starts as a GIS login does.
     */
    @Override
    public void login(LoginRequest loginRequest) {
        if (loginRequest instanceof CaptchaAuthInfo && ((CaptchaAuthInfo) loginRequest).getCaptchaRequestApi() != null) {
            CaptchaAuthInfo info = (CaptchaAuthInfo) loginRequest;
            networkName = info.getNetworkName() != null ? info.getNetworkName() : "";
            StateMachineEvent event = new AuthStartEvt(new AuthStartPayload(info.getCaptchaRequestApi().url, null,
                    null, true));
            event.setAccumulator(startLoginInfo());
            postEvent(event);
            return;
        }
        super.login(loginRequest);
    }

    /**
     * The captcha broadcast tells the app's receiver whether the app is in front and whether the
     * user started the connection; this machine follows neither, so it reports false.
     */
    @Override
    public boolean isVisibilityListenerRegistered() {
        return false;
    }

    @Override
    public boolean isForeground() {
        return false;
    }

    @Override
    public boolean isUserInitiatedConnection() {
        return false;
    }
}
