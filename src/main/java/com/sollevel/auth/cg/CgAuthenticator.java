package com.sollevel.auth.cg;

import android.content.Context;

import com.sollevel.auth.cg.events.CGCaptchaPollEvt;
import com.sollevel.auth.cg.state.CGCaptchaPollingState;
import com.sollevel.auth.cg.state.CGLookupState;
import com.sollevel.auth.gis.GisAuthenticator;
import com.sollevel.auth.gis.events.CaptchaFailureEvt;
import com.sollevel.auth.gis.events.LoginEvt;
import com.sollevel.auth.gis.state.CaptchaDoneState;

/**
 * Login to a CG gateway, which speaks GIS: the same discovery, credentials post and reply as
 * GisAuthenticator, except that the gateway may ask for a captcha before it names its login URL;
 * its page is shown and polled until the gateway names it.
 */
public class CgAuthenticator extends GisAuthenticator {

    protected CGCaptchaPollingState captchaPollingState;
    protected CaptchaDoneState captchaDoneState;

    public CgAuthenticator(Context context) {
        super(context, "CgAuthenticator", "OM.CgAuthenticator");
    }

    @Override
    protected void createStates() {
        super.createStates();
        lookupState = new CGLookupState(this);
        captchaPollingState = new CGCaptchaPollingState(this);
        captchaDoneState = new CaptchaDoneState(this);
    }

    @Override
    protected void initializeTransitionTable() {
        super.initializeTransitionTable();
        addTransition(CGCaptchaPollEvt.class, lookupState, captchaPollingState);
        addTransition(LoginEvt.class, captchaPollingState, authenticateState);
        addTransition(CaptchaFailureEvt.class, captchaPollingState, captchaDoneState);
    }

    @Override
    public String getOwnerName() {
        return "CgAuthenticator";
    }
}
