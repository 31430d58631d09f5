package com.sollevel.auth.prp;

import android.content.Context;
import android.content.Intent;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.Logger2;

import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.fhis2.ConfigGroup;
import com.sollevel.auth.fhis2.FHIS2Authenticator;
import com.sollevel.auth.fhis2.ProbeInfo;
import com.sollevel.events.OMEvent;

/**
 * PRP login: PRP1LoginActivity opens the portal in a web view and runs the login actions of the
 * ConfigGroup's first configuration; its
 * status (success, or 27012, 27013, 27014, 28001) is broadcast as an OMAuthenticatorEvent, 17050
 * standing for success. The rest of the login is FHIS2Authenticator's.
 */
public class PRP1Authenticator extends FHIS2Authenticator {

    /**
     * The regex that matched the portal page of a lookup, or null for none.
     */
    public static class LookupResultEvent extends OMEvent {
        public final String matchedRegex;

        public LookupResultEvent(String matchedRegex) {
            this.matchedRegex = matchedRegex;
        }
    }

    /**
     * The login web view needs the user (its scripts finished and the page is brought to front).
     */
    public static class WebviewDisplayEvent extends OMEvent {
        public final int displayType;

        public WebviewDisplayEvent(int displayType) {
            this.displayType = displayType;
        }
    }

    /**
     * The login web view is done: whether it got through, its code and what it saw.
     */
    public static class WebviewStatusEvent extends OMEvent {
        public final boolean success;
        public final int errorType;
        public final ProbeInfo probeInfo;

        public WebviewStatusEvent(boolean success, int errorType, ProbeInfo probeInfo) {
            this.success = success;
            this.errorType = errorType;
            this.probeInfo = probeInfo;
        }
    }

    private static final String TAG = "SMC.PRP1Authenticator";

    private final EventSubscriber<WebviewStatusEvent> statusListener = new EventSubscriber<WebviewStatusEvent>() {
        @Override
        public void onEvent(WebviewStatusEvent event) {
            notifyConnectionManager(event.success ? 17050 : event.errorType);
        }
    };

    public PRP1Authenticator(Context context) {
        super(context);
    }

    @Override
    public void initialize() {
        EventBus.getInstance().subscribe(WebviewStatusEvent.class, statusListener);
    }

    @Override
    public void uninitialize() {
        EventBus.getInstance().unsubscribe(statusListener);
    }

    @Override
    public void login(LoginRequest loginRequest) {
        String initialUrl = getInitialUrl(loginRequest);
        if (!(loginRequest instanceof ConfigGroup) || ((ConfigGroup) loginRequest).configs.isEmpty()) {
            Logger2.e(TAG, "no PRP configuration to log in with");
            statusListener.onEvent(new WebviewStatusEvent(false, 28001, null));
            return;
        }
        ConfigGroup group = (ConfigGroup) loginRequest;
        Intent intent = new Intent(context, PRP1LoginActivity.class);
        intent.putExtra("ssid", group.name);
        intent.putExtra("config", group.configs.get(0));
        startLogin(intent, initialUrl);
    }
}
