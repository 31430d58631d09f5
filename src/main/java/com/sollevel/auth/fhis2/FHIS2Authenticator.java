package com.sollevel.auth.fhis2;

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
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMEvent;

import java.util.ArrayList;

/**
 * FHIS2 login in a web view. With a ConfigGroup that holds a configuration, FHIS2ActionActivity
 * runs its scripted actions; otherwise FHIS2ProbeActivity explores the portal page by page. The
 * activity reports back on the EventBus, and the result is broadcast as an OMAuthenticatorEvent:
 * 17050 when the connection got through, else the activity's code. PRP1Authenticator is the same
 * login with its own activity and status event.
 */
public class FHIS2Authenticator implements Authenticator {

    /**
     * The outcome of a probe: its result code, what it saw and did, and whether it got through.
     */
    public static class FHIS2ProbeCompleteEvent extends OMEvent {
        public final int result;
        public final ProbeInfo probeInfo;
        public final boolean isConnected;

        public FHIS2ProbeCompleteEvent(int result, ProbeInfo probeInfo, boolean isConnected) {
            this.result = result;
            this.probeInfo = probeInfo;
            this.isConnected = isConnected;
        }
    }

    /**
     * The outcome of the scripted actions: 1, 2 or 3 when connected, else the failure code.
     */
    public static class FHIS2ActionsCompleteEvent extends OMEvent {
        public final int result;
        public final ProbeInfo probeInfo;

        public FHIS2ActionsCompleteEvent(int result, ProbeInfo probeInfo) {
            this.result = result;
            this.probeInfo = probeInfo;
        }
    }

    private final String tag = "SMC." + getClass().getSimpleName();

    protected final Context context;
    private String username;
    private String password;

    private final EventSubscriber<FHIS2ProbeCompleteEvent> probeListener = new EventSubscriber<FHIS2ProbeCompleteEvent>() {
        @Override
        public void onEvent(FHIS2ProbeCompleteEvent event) {
            notifyConnectionManager(event.isConnected ? 17050 : event.result);
        }
    };

    private final EventSubscriber<FHIS2ActionsCompleteEvent> actionsListener = new EventSubscriber<FHIS2ActionsCompleteEvent>() {
        @Override
        public void onEvent(FHIS2ActionsCompleteEvent event) {
            boolean connected = event.result >= 1 && event.result <= 3;
            notifyConnectionManager(connected ? 17050 : event.result);
        }
    };

    public FHIS2Authenticator(Context context) {
        this.context = context;
    }

    protected void notifyConnectionManager(int code) {
        Logger2.i(tag, "login result ", code);
        EventBus.getInstance().broadcast(new OMAuthenticatorEvent(new AuthNotification(code)));
    }

    @Override
    public void initialize() {
        EventBus.getInstance().subscribe(FHIS2ProbeCompleteEvent.class, probeListener);
        EventBus.getInstance().subscribe(FHIS2ActionsCompleteEvent.class, actionsListener);
    }

    @Override
    public void uninitialize() {
        EventBus.getInstance().unsubscribe(probeListener);
        EventBus.getInstance().unsubscribe(actionsListener);
    }

    /**
     * Opens the portal from the first am-I-on entry of the request.
     */
    @Override
    public void login(LoginRequest loginRequest) {
        String initialUrl = getInitialUrl(loginRequest);
        Intent intent;
        if (loginRequest instanceof ConfigGroup && !((ConfigGroup) loginRequest).configs.isEmpty()) {
            ConfigGroup group = (ConfigGroup) loginRequest;
            intent = new Intent(context, FHIS2ActionActivity.class);
            intent.putExtra("ssid", group.name);
            intent.putExtra("config", group.configs.get(0));
        } else {
            intent = new Intent(context, FHIS2ProbeActivity.class);
        }
        startLogin(intent, initialUrl);
    }

    /**
     * The URL of the first am-I-on entry of the request, the configured am-I-on URL when it has none.
     */
    protected String getInitialUrl(LoginRequest loginRequest) {
        ArrayList<AmIOnEntry> amIOnList = loginRequest.getAmIOnList();
        return (amIOnList != null && !amIOnList.isEmpty()) ? amIOnList.get(0).getUrl()
                : DirectoryManager.getInstance(context).getAmIOnUrl();
    }

    /**
     * Starts the login activity of the intent with the start URL and the user's credentials.
     */
    protected void startLogin(Intent intent, String initialUrl) {
        intent.putExtra("initialUrl", initialUrl);
        intent.putExtra("un", username);
        intent.putExtra("pwd", password);
        intent.putExtra("action", "login");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Closes a login web view that is still open.
     */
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
