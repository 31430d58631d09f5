package com.sollevel.aca;

import android.content.Context;
import android.content.Intent;

import app.common.callback.CoreCallback;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.AppConstants;
import app.device.DeviceUtils;
import app.device.Logger2;
import app.device.StringUtils;
import app.http.HttpCallback;
import app.http.HttpRequestSender;
import app.policy.AcaStateStore;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;

import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.events.OMAcaMigrationResponseEvent;
import com.sollevel.events.wifi.ACADeviceRegistrationChangedEvent;

import net.ralmero.HttpResponse2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The migration of a user to auto-assigned credentials (ACA). It remembers which migration screen
 * the user is on (AcaStateStore keeps the state's ordinal, so the order of AcaUiState is the
 * stored form), brings that screen back at start through the app's callback, and sends the
 * user's requests to the migration service named by the service configuration, broadcasting each
 * answer as an OMAcaMigrationResponseEvent. The migration starts at the start of an activated app
 * whose credentials the user entered, once the service configuration names the migration service;
 * the e-mail sent moves it to EMAIL_VERIFIED (the screen that waits for the mailed link). The
 * activation that ends a pending migration (the ACA success that provisioning broadcasts) moves it
 * to SUCCEEDED and is handed to the callback. A user of auto-assigned credentials, or one in the
 * migration, whose device the provider suspends is shown the deactivated screen.
 */
public class AcaMigrationManager {

    private static final String TAG = "OM.AcaMigrationManager";

    public enum AcaUiState {
        NONE,
        EMAIL_VERIFICATION_START,
        EMAIL_VERIFIED,
        ENTER_ACTIVATION_CODE,
        ACTIVATION_CODE_ENTERED,
        SUCCEEDED,
        DEACTIVATED
    }

    /**
     * The answer to a request; INIT while none has come.
     */
    public enum MigrationResponse {
        INIT,
        EMAIL_SENT,
        HTTPINTERFACE_ERRORS,
        INVALID_EMAIL_COMPANY_NOT_FOUND,
        VALID_EMAIL_FAVORITE_PROFILE_NOT_FOUND,
        RS_USER_RETRY_FAILED
    }

    private static AcaMigrationManager instance;

    private final Context context;
    private CoreCallback callback;
    private volatile MigrationResponse lastResponse = MigrationResponse.INIT;

    private AcaMigrationManager(Context context) {
        this.context = context;
        EventBus.getInstance().subscribe(OMAcaEmailAddressProvidedEvent.class, new EmailAddressListener());
        EventBus.getInstance().subscribe(OMAcaStateChangeEvent.class, new AcaStateListener());
        EventBus.getInstance().subscribe(ACADeviceRegistrationChangedEvent.class, new RegistrationListener());
    }

    public static synchronized AcaMigrationManager getInstance(Context context) {
        if (instance == null) {
            instance = new AcaMigrationManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public void registerCallback(CoreCallback callback) {
        this.callback = callback;
    }

    /**
     * Opens the migration screen the user left, through the callback. The states of the
     * activation code are left to the caller, which opens their screens itself.
     */
    public AcaUiState launchAcaUI() {
        AcaUiState state = AcaUiState.values()[AcaStateStore.getAcaUIState(context)];
        if (state == AcaUiState.NONE && ActivationState.getInstance(context).getAppActivatedState() == 2
                && !ActiveProfileManager.getInstance(context).isAutoAssignedCredentials()
                && !StringUtils.isNullOrEmpty(ServiceConfigManager.getInstance(context).getAcaMigrationUrl())) {
            state = AcaUiState.EMAIL_VERIFICATION_START;
            AcaStateStore.setAcaUIState(context, state.ordinal());
        }
        if (callback != null) {
            switch (state) {
                case EMAIL_VERIFICATION_START:
                    callback.launchEmailVerificationStartActivity(null);
                    break;
                case EMAIL_VERIFIED:
                    callback.launchAcaEmailVerifiedActivity(null);
                    break;
                case SUCCEEDED:
                    callback.launchAcaSucceededActivity();
                    break;
                case DEACTIVATED:
                    callback.launchAcaDeactivatedActivity();
                    break;
                default:
                    break;
            }
        }
        Logger2.i(TAG, "launchAcaUI: ", state);
        return state;
    }

    public MigrationResponse getLastAcaSendEmailResponse() {
        return lastResponse;
    }

    /**
     * A retry sends the stored credentials; the e-mail step goes through
     * OMAcaEmailAddressProvidedEvent.
     */
    public void sendAcaRequestStartEvent(AcaRequestType type, String emailAddress) {
        JSONObject body = new JSONObject();
        ActiveProfileManager profile = ActiveProfileManager.getInstance(context);
        try {
            body.put("request", type.name());
            body.put("guid", DeviceUtils.getSecuredDeviceId(context));
            body.put("profileid", DirectoryManager.getInstance(context).getProfileID());
            body.put("customerid", DirectoryManager.getInstance(context).getCompanyID());
            if (type == AcaRequestType.SendEmail) {
                body.put("email", emailAddress);
            } else {
                body.put("username", profile.getRealIdentity());
                body.put("password", profile.getPassword());
            }
        } catch (JSONException e) {
            Logger2.e(TAG, e.getMessage());
        }
        lastResponse = MigrationResponse.INIT;
        String url = ServiceConfigManager.getInstance(context).getAcaMigrationUrl();
        if (StringUtils.isNullOrEmpty(url)) {
            Logger2.e(TAG, "no migration service configured");
            onResponse(MigrationResponse.HTTPINTERFACE_ERRORS);
            return;
        }
        new MigrationRequest().send(url, body.toString());
    }

    final void onResponse(MigrationResponse response) {
        lastResponse = response;
        EventBus.getInstance().broadcast(new OMAcaMigrationResponseEvent(response));
        if (response == MigrationResponse.EMAIL_SENT && callback != null) {
            AcaStateStore.setAcaUIState(context, AcaUiState.EMAIL_VERIFIED.ordinal());
            callback.launchAcaEmailVerifiedActivity(null);
        }
    }

    private class EmailAddressListener extends EventSubscriber<OMAcaEmailAddressProvidedEvent> {
        @Override
        public void onEvent(OMAcaEmailAddressProvidedEvent event) {
            sendAcaRequestStartEvent(AcaRequestType.SendEmail, event.getEmailAddress());
        }
    }

    private class AcaStateListener extends EventSubscriber<OMAcaStateChangeEvent> {
        @Override
        public void onEvent(OMAcaStateChangeEvent event) {
            if (event.getAcaState() == OMAcaStateChangeEvent.AcaStateType.aca_success && callback != null
                    && AcaStateStore.getAcaUIState(context) != AcaUiState.NONE.ordinal()) {
                AcaStateStore.setAcaUIState(context, AcaUiState.SUCCEEDED.ordinal());
                callback.handleAcaSucceeded();
            }
        }
    }

    private class RegistrationListener extends EventSubscriber<ACADeviceRegistrationChangedEvent> {
        @Override
        public void onEvent(ACADeviceRegistrationChangedEvent event) {
            // 3 = suspended
            if (event.getDeviceStatus() != 3 || callback == null || (AcaStateStore.getAcaUIState(context) == AcaUiState.NONE.ordinal()
                    && !ActiveProfileManager.getInstance(context).isAutoAssignedCredentials())) {
                return;
            }
            if (AcaStateStore.getAcaDeactivated(context)) {
                callback.handleUserSuspendedInDeactivated();
                return;
            }
            AcaStateStore.setAcaUIState(context, AcaUiState.DEACTIVATED.ordinal());
            Intent intent = callback.handleUserSuspendedInActivated();
            if (intent != null) {
                context.startActivity(intent);
            }
        }
    }

    /**
     * The service answers with a JSON object whose "status" names a MigrationResponse; an answer
     * other than 200, or one without a known status, is a failure of the interface.
     */
    private class MigrationRequest implements HttpCallback {
        private final HttpRequestSender sender;

        MigrationRequest() {
            sender = new HttpRequestSender(this, AppConstants.HTTP_CLIENT_NAME);
            sender.setContentType("application/json");
        }

        void send(String url, String body) {
            sender.sendHttpRequest(url, 1, body);
        }

        @Override
        public void httpInterfaceCallback(HttpResponse2 response) {
            MigrationResponse result = MigrationResponse.HTTPINTERFACE_ERRORS;
            if (sender.getStatusCode() == 200) {
                try {
                    result = MigrationResponse.valueOf(new JSONObject(sender.getResponseData()).getString("status"));
                } catch (Exception e) {
                    Logger2.e(TAG, "unexpected answer: ", e.getMessage());
                }
            }
            onResponse(result);
        }
    }
}
