package com.sollevel.auth.gc;

import android.content.Context;

import com.sollevel.auth.gc.events.GCCaptchaPollEvt;
import com.sollevel.auth.gc.events.GCCaptchaSuccessEvt;
import com.sollevel.auth.gc.state.GCAuthenticateState;
import com.sollevel.auth.gc.state.GCCaptchaPollingState;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.state.CaptchaDoneState;

/**
 * Login to a GC gateway, which speaks GIS: the same discovery, credentials post and reply as
 * GisAuthenticator, except that the gateway may ask for a captcha after the credentials; its page
 * is shown, its outcome polled, and the gateway's reply to the login then decides.
 */
public class GcAuthenticator extends GisAuthenticator {

    protected GCCaptchaPollingState captchaPollingState;
    protected CaptchaDoneState captchaDoneState;

    public GcAuthenticator(Context context) {
        super(context, "GcAuthenticator", "OM.GcAuthenticator");
    }

    @Override
    protected void createStates() {
        super.createStates();
        authenticateState = new GCAuthenticateState(this);
        captchaPollingState = new GCCaptchaPollingState(this);
        captchaDoneState = new CaptchaDoneState(this);
    }

    @Override
    protected void initializeTransitionTable() {
        super.initializeTransitionTable();
        addTransition(GCCaptchaPollEvt.class, authenticateState, captchaPollingState);
        addTransition(GCCaptchaSuccessEvt.class, captchaPollingState, authenticateState);
        addTransition(CaptchaFailureEvt.class, captchaPollingState, captchaDoneState);
    }

    @Override
    public String getOwnerName() {
        return "GcAuthenticator";
    }
}
