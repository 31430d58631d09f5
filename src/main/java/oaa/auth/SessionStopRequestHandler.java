/*
 * Sends end-of-session records to the server and keeps them in preferences until the server
 * accepts or rejects them. sendStopRequest stores the record first. It sends only when the session
 * is not being terminated and no auth record is still stored for that session, so a stop never
 * goes out ahead of its unresolved auth. onResponse removes the stored record on a final answer.
 * For an unknown reply it may resend through sendStopRequestWithRetry, which repeats the
 * pending-auth check without storing the record again.
 */
package oaa.auth;

import android.content.Context;

import app.device.StringUtils;
import connection.ConnectionManager;
import net.ralmero.HeaderList;
import app.core.oaa.http.OaaHttpClient;
import app.core.oaa.store.OaaPreferences;
import app.core.oaa.store.OaaRecordUtils;
import app.core.oaa.store.SessionRecordManager;
import app.policy.DirectoryManager;

import com.google.gson.Gson;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.oaa.data.SessionStopRequestParams;

/**
 * This class is responsible for sending "stop" (end of session) records to
 * the OAA server and handling the responses.
 *
 */
public class SessionStopRequestHandler implements ResponseCallback {

    /**
     * Created on first use in getInstance, which keeps the context of its first caller.
     */
    private static SessionStopRequestHandler    instance;
    private Context                             context;
    private OaaHttpClient                        httpClient;

    private SessionStopRequestHandler(Context context) {
        this.context = context;

        HeaderList reqHeaders = new HeaderList();
        reqHeaders.addHeader("authkey",
                "AUTH_KEY_PLACEHOLDER");
        // This client is separate from the authenticator's and is given this handler as its
        // ResponseCallback.
        httpClient = new OaaHttpClient(DirectoryManager.HTTP_CONFIG, reqHeaders, this);
    }

    public static SessionStopRequestHandler getInstance(Context context) {

        if (instance == null) {
            instance = new SessionStopRequestHandler(context);
        }
        return instance;
    }

    private void storeStopRecord(String sessionID, String params) {
        ConnectionManager cm = ConnectionManager.getInstance(context);
        String preferenceString = SessionRecordManager.getInstance().addSessionStopRequestParams(
                OaaPreferences.getRecord(context), sessionID,
                new Gson().fromJson(params, SessionStopRequestParams.class),
                cm.getDialerId(), cm.getDialerCounter());

        // The size is checked only when the new record string was written successfully.
        if ((preferenceString != null)
                && OaaPreferences.setRecord(context, preferenceString)) {
            OaaRecordUtils.checkRecordSizeExceeded(context, preferenceString);
            JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{"Added stop record in preference : " + sessionID});
        }
    }

    /**
     * The authenticator also calls this when an auth request is rejected.
     */
    void removeStopRecord(String sessionID) {
        String preferenceString = SessionRecordManager.getInstance().removeSessionStopRequestParams(
                OaaPreferences.getRecord(context), sessionID );

        if ((preferenceString != null)
                && OaaPreferences.setRecord(context, preferenceString)) {

            JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{"Removed stop record in preference : " + sessionID});
        }
    }

    /*
     *  This method sends stop Request to the server
     *  data can only come from store record
     */
    void sendStopRequestWithRetry(String params, String sessionId, int maxTryCount,int providedMaxTryCount) {
        // Sending is skipped while an auth record for the session is still stored, which leaves
        // the stop record for a later upload.
        if (SessionRecordManager.getInstance().hasSessionAuthRecord(OaaPreferences.getRecord(context),
                sessionId)) {
            return;
        }
        if (!StringUtils.isNullOrEmpty(params)) {
            String oaaStopReqURL = DirectoryManager.getInstance(context).getOaaSessionStopURL();
            // Request type 101 marks a stop request and is the value onResponse checks.
            httpClient.sendHttpRequestSync( sessionId, oaaStopReqURL, params,
                    101,maxTryCount, providedMaxTryCount, 20 );
        } else {
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator", "params cannot be empty");
        }
    }

    void sendStopRequest(String params, String sessionId,boolean sessionTerminate) {
        // the stop record is always kept until the server gives a final status
        storeStopRecord(sessionId, params);
        // On termination the record is only stored, for SessionUploadTask to send later.
        if (sessionTerminate) {
            return;
        }

        if (SessionRecordManager.getInstance().hasSessionAuthRecord(OaaPreferences.getRecord(context),
                sessionId)) {
            return;
        }

        if (!StringUtils.isNullOrEmpty(params)) {
            String oaaStopReqURL = DirectoryManager.getInstance(context)
                    .getOaaSessionStopURL();
            // Sends with try counts 0 and 0.
            httpClient.sendHttpRequestSync( sessionId, oaaStopReqURL, params,
                    101, 0, 0, 4 );

        } else {
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator", "params cannot be empty");
        }
    }

    @Override
    public void onResponse( String responseString, String response,
                            String   sessionId,
                            String   params,  int reqType,
                            int      maxTryCount,
                            int      providedMaxTryCount ) {
        //Only when we receive final status from server,
        //really need to mark the record as uploaded status
        if (reqType == 101) {
            // 0 = accepted, 1 = rejected, 2 = server unknown, 3 = server timeout
            int status = -1;
            switch (responseString) {
                case "accept":
                    status = 0;
                    break;
                case "reject":
                    status = 1;
                    break;
                case "oaaUnknown":
                    status = 2;
                    break;
                case "oaaTimeout":
                    status = 3;
                    break;
            }

            // Accept and reject are both final answers, so the stored record is removed.
            if ((status == 0)
                    || (status == 1)) {
                removeStopRecord( sessionId);
            } else if (status == 2) {
                // Unknown is the only status that can lead to a resend; a timeout, or any other
                // string, leaves the stored record for the next upload.
                JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{response});
                // A resend happens only while the count before incrementing is below the limit.
                // With 0 and 0 from sendStopRequest, 0 < 0 fails; with noRetryValue -1 for both,
                // -1 < -1 fails. With 0 and 2, replies would resend with counts 1 and then 2, and
                // then stop.
                if (maxTryCount++ < providedMaxTryCount) {
                    sendStopRequestWithRetry( params, sessionId, maxTryCount,
                            providedMaxTryCount);
                }
            }
        }
    }
}
