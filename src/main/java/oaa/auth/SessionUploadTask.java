/*
 * Replays auth and stop records left in preferences, on the background thread started by
 * uploadFailedSessionRecords. For each pending session id it checks that WiFi is still connected
 * and rebuilds the auth password with the owner's buildPassword. It then sends the stored auth
 * request and reads the status from the reply body itself. The stop record is sent only when that
 * status is "accept" or the session has no stored auth record. Both requests pass the owner's
 * noRetryValue, and nothing in this task removes records.
 */
package oaa.auth;

import app.device.StringUtils;
import connection.ConnectionManager;
import net.ralmero.HttpResponse2;
import app.core.oaa.store.OaaPreferences;
import app.core.oaa.store.SessionRecordManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.oaa.data.AuthRequestParams;
import com.sollevel.oaa.data.OAAResponse;
import com.sollevel.oaa.data.SessionData;
import com.sollevel.oaa.data.SessionStopRequestParams;

import java.util.Iterator;

/**
 * This task aims to upload the pending session records stored on device
 * to the OAA server.
 *
 */
class SessionUploadTask implements Runnable {

    /**
     * Provides the context, the package-private send and password methods, and noRetryValue.
     */
    final OpenAccessAuthenticator owner;

    SessionUploadTask(OpenAccessAuthenticator oaaClient) {
        owner = oaaClient;
    }

    @Override
    public void run() {
        try {
            Iterator<String> sessionIdKeyIterator = SessionRecordManager.getInstance()
                    .getPendingSessionIds(OaaPreferences.getRecord(owner.context));
            // Null means there are no pending sessions.
            if (sessionIdKeyIterator == null) {
                return;
            }
            ConnectionManager connectionManager = ConnectionManager
                    .getInstance(owner.context);
            while (sessionIdKeyIterator.hasNext()) {
                String sessionKey = sessionIdKeyIterator.next();
                // The record is read from preferences again for each session.
                SessionData sessionData = SessionRecordManager.getInstance()
                        .getSessionData(OaaPreferences.getRecord(owner.context),
                                sessionKey);
                // Checked before every session, so losing WiFi partway through ends the whole
                // upload and leaves the remaining sessions for a later run.
                if (!connectionManager.isInitialized()
                        || !connectionManager.isWifiConnected()) {
                    JsonLogger
                            .e("SMC.OAA.OpenAccessAuthenticator",
                                    "WiFi is not available canceling the upload");
                    return;
                }
                String statusString = null;
                if (sessionData != null) {
                    AuthRequestParams authRequestParams = sessionData
                            .getAuthRequestParams();
                    if (authRequestParams != null) {
                        // Stored auth records have their password cleared, so it is regenerated
                        // here from the session's saved dialer id and counter.
                        String password = owner.buildPassword(sessionData);
                        authRequestParams.setPassword(password);

                        if (StringUtils.isNullOrEmpty(authRequestParams
                                .getUsername())
                                || StringUtils.isNullOrEmpty(password)) {
                            JsonLogger
                                    .e("SMC.OAA.OpenAccessAuthenticator",
                                            "not sending auth request since username or password is empty");
                            // This skips only this session; later sessions are still processed.
                            continue;
                        }

                        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator",
                                new Object[]{"Call failed auth request",
                                        sessionKey});
                        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{
                                "Auth Request Params",
                                authRequestParams.getLogString()});

                        // noRetryValue in both counts means that if the owner's onResponse handles
                        // this reply, it does not start a new session timer.
                        HttpResponse2 authResponse = owner.sendAuthRequest(
                                new Gson().toJson(authRequestParams),
                                sessionKey,
                                owner.noRetryValue,
                                owner.noRetryValue);

                        // A null response, a non-200 code, an empty body that Gson turns into
                        // null, or malformed JSON all become "oaaFailure".
                        if ((authResponse != null)
                                && (authResponse.getResponseCode() == 200)) {
                            OAAResponse response = null;
                            try {
                                response = new Gson().fromJson(
                                        authResponse.getResponseBody(),
                                        OAAResponse.class);
                                statusString = (response != null) ? response.getStatus() : "oaaFailure";
                            } catch (IllegalStateException e) {
                                JsonLogger.e("SMC.OAA.OpenAccessAuthenticator",
                                        "Json Exception", e.getMessage());
                                statusString = "oaaFailure";
                            } catch (JsonParseException e) {
                                JsonLogger.e("SMC.OAA.OpenAccessAuthenticator",
                                        "Json Exception", e.getMessage());
                                statusString = "oaaFailure";
                            }
                        } else {
                            statusString = "oaaFailure";
                        }
                    }
                    // statusString stays null when the session has no auth record, so its stop
                    // record is sent straight away. Any status other than "accept" skips the stop
                    // record and keeps it behind its pending auth.
                    if ((statusString != null)
                            && !statusString
                            .contentEquals("accept")
                            ) {
                        continue;
                    }
                    SessionStopRequestParams stopParams = sessionData
                            .getSessionStopRequestParams();
                    if (stopParams != null) {
                        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator",
                                new Object[]{"Call failed session stop request",
                                        sessionKey});
                        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator",
                                new Object[]{"Session stop parameters",
                                        stopParams.getLogString()});
                        // Goes through the owner, which drops records with an empty username, and
                        // then through the handler, which again skips sessions whose auth record
                        // is still stored.
                        owner.sendSessionStopWithRetry(sessionKey,
                                stopParams,
                                owner.noRetryValue,
                                owner.noRetryValue);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the run, and sessions not yet reached are left for a later
            // upload.
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator", "Failed to upload session : " + e.getMessage());
        }
    }
}
