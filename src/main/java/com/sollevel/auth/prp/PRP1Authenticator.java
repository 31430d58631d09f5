package com.sollevel.auth.prp;

import android.content.Context;
import android.content.Intent;

import app.core.accumulator.Accumulator;
import app.policy.DirectoryManager;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.AmIOnEntry;
import app.device.Logger2;

import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.Authenticator;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.fhis2.ConfigGroup;
import com.sollevel.auth.fhis2.ProbeInfo;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMEvent;

import java.util.ArrayList;

/**
 * PRP login: PRP1LoginActivity opens the portal in a web view and runs the login actions of the
 * ConfigGroup's first configuration; its
 * status (success, or 27012, 27013, 27014, 28001) is broadcast as an OMAuthenticatorEvent, 17050
 * standing for success.
 */
public class PRP1Authenticator implements Authenticator {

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

    private final Context context;
    private String username;
    private String password;

    private final EventSubscriber<WebviewStatusEvent> statusListener = new EventSubscriber<WebviewStatusEvent>() {
        @Override
        public void onEvent(WebviewStatusEvent event) {
            int code = event.success ? 17050 : event.errorType;
            Logger2.i(TAG, "login result ", code);
            EventBus.getInstance().broadcast(new OMAuthenticatorEvent(new AuthNotification(code)));
        }
    };

    public PRP1Authenticator(Context context) {
        this.context = context;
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
        ArrayList<AmIOnEntry> amIOnList = loginRequest.getAmIOnList();
        String initialUrl = (amIOnList != null && !amIOnList.isEmpty()) ? amIOnList.get(0).getUrl()
                : DirectoryManager.getInstance(context).getAmIOnUrl();
        if (!(loginRequest instanceof ConfigGroup) || ((ConfigGroup) loginRequest).configs.isEmpty()) {
            Logger2.e(TAG, "no PRP configuration to log in with");
            statusListener.onEvent(new WebviewStatusEvent(false, 28001, null));
            return;
        }
        ConfigGroup group = (ConfigGroup) loginRequest;
        Intent intent = new Intent(context, PRP1LoginActivity.class);
        intent.putExtra("ssid", group.name);
        intent.putExtra("config", group.configs.get(0));
        intent.putExtra("initialUrl", initialUrl);
        intent.putExtra("un", username);
        intent.putExtra("pwd", password);
        intent.putExtra("action", "login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void logoff(String userId) {
        context.sendBroadcast(new Intent("com.smcore.auth.fhis.ABORT_FHIS2"));
    }

    @Override
    public void setAccumulator(Accumulator accumulator) {
    }

    @Override
    public void setAuthTimeout(int authTimeout) {
    }

    @Override
    public void setTLSProtocols(String[] tlsProtocols) {
    }

    @Override
    public void setConnectionFlowAccumulator(Accumulator connectionFlowAccumulator) {
    }

    @Override
    public void setAuthRetryEnabled(boolean authRetryEnabled) {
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
    }
}
