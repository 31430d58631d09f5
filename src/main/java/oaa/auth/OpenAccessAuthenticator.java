/*
 * Builds the JSON bodies for the server's auth and session stop requests from the connected WiFi
 * network, its NAI credentials and a password, and follows each through to its outcome.
 * performAuthRequest sends an auth request on an HTTP client that is given this object as its
 * ResponseCallback. onResponse then either records a start time and resets the WiFi traffic
 * counter, or stores the auth record so it can be sent again later. collectSessionStopRecord turns
 * that start time and the traffic counts into a stop record for SessionStopRequestHandler. Stored
 * records are replayed by SessionUploadTask, which calls the package-private send and password
 * methods here.
 */
package oaa.auth;

import android.content.Context;

import app.device.NamedThread;
import app.device.StringUtils;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.wifi.manager.WifiNetwork;
import connection.ConnectionManager;
import connection.Credentials;
import net.ralmero.HeaderList;
import net.ralmero.HttpResponse2;
import app.core.oaa.http.OaaHttpClient;
import app.core.oaa.store.OaaPreferences;
import app.core.oaa.store.OaaRecordUtils;
import app.core.oaa.store.SessionRecordManager;

import com.google.gson.Gson;
import com.cytaren.aca.AcaDynamicPasswordJni;
import com.sollevel.auth.NaiCredentialBuilder;
import com.sollevel.demeter.TrafficCounter;
import com.sollevel.demeter.WifiTrafficCounter;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.oaa.data.AuthRequestParams;
import com.sollevel.oaa.data.SessionData;
import com.sollevel.oaa.data.SessionStopRequestParams;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * The OpenAccessAuthenticator class is responsible for preparing information
 * for the auth requests to the server, preparing the session stop
 * requests and for generating user name and password to be consumed by the
 * authentication module.
 *
 */
public class OpenAccessAuthenticator implements ResponseCallback {

    /**
     * Single shared instance created by getInstance; it keeps the context passed on the first
     * call.
     */
    private static OpenAccessAuthenticator  instance;
    /**
     * Try count meaning no retry. When onResponse receives it as providedMaxTryCount it skips
     * beginSession, so replayed records do not restart the session timer or traffic counter.
     */
    int                                     noRetryValue = -1;
    Context                                 context;
    /**
     * Sends every request with an authkey header and is given this object as its ResponseCallback.
     */
    private OaaHttpClient                    httpClient;
    /**
     * beginSession resets this counter, and buildSessionStopParams reads its received and sent
     * byte totals into the stop record.
     */
    private final TrafficCounter  wifiCounter;
    /**
     * Stop requests are handed to this handler, and a rejected auth also clears its stored stop
     * record through it.
     */
    private final SessionStopRequestHandler stopRequestHandler;

    private OpenAccessAuthenticator(Context context) {
        this.context = context;
        HeaderList reqHeaders = new HeaderList();
        reqHeaders.addHeader("authkey",
                "AUTH_KEY_PLACEHOLDER");
        httpClient = new OaaHttpClient(DirectoryManager.HTTP_CONFIG, reqHeaders, this);

        wifiCounter = new WifiTrafficCounter(this.context);
        stopRequestHandler = SessionStopRequestHandler.getInstance(context);

    }
    /*create Session stop params*/
    SessionStopRequestParams createSessionStopParams(String sessionID, String ssid, String bssid,
                                                     String eap, String startDateTime,
                                                     long sessionDuration, String userName, long wifiRxBytes,long wifiTxBytes) {

        // Only wraps and logs the values; the caller has already hex-encoded the SSID, stripped
        // colons from the BSSID and computed the duration in seconds.
        SessionStopRequestParams params = new SessionStopRequestParams(sessionID, ssid, bssid, wifiRxBytes,
                wifiTxBytes, sessionDuration,  eap, startDateTime, userName );

        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator",
                new Object[]{"Generated session stop parameters"});
        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator",
                new Object[]{"Session stop parameters",
                        params.getLogString()});
        return params;
    }

    String createAuthRequestJson(String sessionID, String encodedSSID,
                           String bssid, String eap,
                           String timeStampString, String naiUserName,
                           String overriddenPassword) {

        AuthRequestParams params = new AuthRequestParams( sessionID, encodedSSID,
                bssid, eap, timeStampString, naiUserName,
                overriddenPassword );

        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{"Generated auth parameter"});
        JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{"Auth Request Params",  params.getLogString()});

        // Serialized with Gson, so storeAuthRecord can later parse the same string back into
        // AuthRequestParams.
        return new Gson().toJson(params);
    }

    HttpResponse2 sendAuthRequest(String params, String sessionId,
                                         int maxTryCount, int providedMaxTryCount) {
        // Empty params give null instead of a request, so callers such as SessionUploadTask must
        // handle a null response.
        if (!StringUtils.isNullOrEmpty(params)) {
            String oaaAuthReqURL = DirectoryManager.getInstance(context)
                    .getOaaAuthRequestURL();
            // Request type 100 marks an auth request, the value onResponse checks before acting;
            // the caller's try counts pass through unchanged.
            return httpClient.sendHttpRequestSync(sessionId, oaaAuthReqURL, params,
                    100, maxTryCount, providedMaxTryCount, 20 );
        } else {
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator", "params cannot be empty");
            return null;
        }
    }

    /*
     *  Sends a stored session stop record to the server with the given retry counts
     */
    void sendSessionStopWithRetry(String sessionId, SessionStopRequestParams params, int maxTryCount,int providedMaxTryCount) {
        // A stop record without a username is logged and dropped rather than sent.
        if (!StringUtils.isNullOrEmpty(params.getUsername())) {
            stopRequestHandler.sendStopRequestWithRetry(new Gson().toJson(params), sessionId, maxTryCount, providedMaxTryCount);
        } else {
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator",
                    "not sending session stop request since username is empty");
        }
    }

    private void sendSessionStop(String sessionId, SessionStopRequestParams params,boolean sessionTerminate) {
        if (!StringUtils.isNullOrEmpty(params.getUsername())) {
            // The handler stores the record whatever sessionTerminate is, and only sends it when
            // sessionTerminate is false.
            stopRequestHandler.sendStopRequest(new Gson().toJson(params), sessionId, sessionTerminate);
        } else {
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator",
                    "not sending session stop request since username is empty");
        }
    }

    /*
     * build Session stop params
     */
    private SessionStopRequestParams buildSessionStopParams(WifiNetwork network, String sessionKey) {

        // The SSID goes out as UTF-8 hex and the BSSID without colons, e.g. "aa:bb:cc:dd:ee:ff"
        // becomes "aabbccddeeff".
        String ssidString = StringUtils.stringToUTF8Hex( network.getSSID() );
        String bssid = network.getBSSID().replace( ":", "" );
        // Read before setAuthMethod below overwrites the method on the same auth record, so the
        // stop record reports the network's own method, not the directory's auth format.
        String naiAuthMethod = network.getCurrentAuthRecord().getAuthMethod().toString();
        long sessionStopLocalTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // Times are formatted in UTC whatever the device time zone is.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strSessionStopTime = formatter.format(sessionStopLocalTime);

        long startTime= SessionRecordManager.getInstance()
                .getStartTime(OaaPreferences.getSessionStartData(context), sessionKey);
        // The start time is removed as soon as it is read, so building the stop record uses up the
        // session's start entry.
        OaaPreferences.setSessionStartData(
                context,
                SessionRecordManager.getInstance().removeStartTime(
                        OaaPreferences.getSessionStartData(context), sessionKey));
        long diff =0;
        // A start time of zero or less gives a duration of 0. Otherwise the duration is in whole
        // seconds: a start of 1,000,000 ms and a stop of 1,090,500 ms give 90, because integer
        // division drops the 500 ms.
        if(startTime>0) {
            diff = (sessionStopLocalTime - startTime) / 1000;//in sec
        }

        ConnectionManager connectionManager = ConnectionManager
                .getInstance(context);
        Credentials credentials = connectionManager
                .getCredentials(network);
        String iseelPublicKey = connectionManager.getISEELPublicKey();
        String iseelKeyVersion = connectionManager.getISEELKeyVersion();
        String iseelAlgorithm = connectionManager.getISEELAlgorithm();

        HashMap<String, String> userCredentials = new HashMap<>();
        // The network's current auth record is changed in place to require an NAI, with the
        // network USID enabled, before ConnectionManager is asked for credentials.
        NaiCredentialBuilder userNAIAuth = network.getCurrentAuthRecord();
        userNAIAuth.setRequiresNAI( true );
        userNAIAuth.setNetworkUSIDEnabled( true );
        userNAIAuth.setAuthMethod( DirectoryManager.getInstance( context ).getAuthFormat( "" ) );
        // Fills userCredentials. Its NAI entry becomes the stop record's username, and if that is
        // missing or empty, sendSessionStop drops the record.
        connectionManager.getAuthCreds( userNAIAuth,
                sessionKey, credentials, userCredentials,
                iseelPublicKey, iseelKeyVersion, iseelAlgorithm );

        // The byte counts cover traffic since beginSession last reset the counter.
        return createSessionStopParams(sessionKey, ssidString, bssid,
                naiAuthMethod, strSessionStopTime, diff,
                userCredentials.get("NAI"), wifiCounter.getWifiSessionRx(), wifiCounter.getWifiSessionTx());
    }

    /**
     * Same steps as buildSessionStopParams, but stamped with the current time as the session start
     * and carrying a password; returns null when the NAI or the password is empty.
     */
    private String buildAuthRequest(WifiNetwork network, String sessionKey) {

        String ssidString = StringUtils.stringToUTF8Hex( network.getSSID() );
        String bssid = network.getBSSID().replace( ":", "" );
        String naiAuthMethod = network.getCurrentAuthRecord().getAuthMethod().toString();
        long sessionStartTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String strSessionStartTime = formatter.format(sessionStartTime);

        ConnectionManager connectionManager = ConnectionManager
                .getInstance(context);
        Credentials credentials = connectionManager
                .getCredentials(network);
        String iseelPublicKey = connectionManager.getISEELPublicKey();
        String iseelKeyVersion = connectionManager.getISEELKeyVersion();
        String iseelAlgorithm = connectionManager.getISEELAlgorithm();

        HashMap<String, String> userCredentials = new HashMap<>();
        NaiCredentialBuilder userNAIAuth = network.getCurrentAuthRecord();
        userNAIAuth.setRequiresNAI( true );
        userNAIAuth.setNetworkUSIDEnabled( true );
        userNAIAuth.setAuthMethod( DirectoryManager.getInstance( context ).getAuthFormat( "" ) );
        connectionManager.getAuthCreds( userNAIAuth,
                sessionKey, credentials, userCredentials,
                iseelPublicKey, iseelKeyVersion, iseelAlgorithm );

        String naiUserName = userCredentials.get("NAI");

        String password;
        // With dynamic password auth, the password comes from the credentials getAuthCreds just
        // filled in; otherwise the profile's stored password is used.
        if ( ActiveProfileManager.getInstance( context ).canDoDynamicPasswordAuth() ) {
            password = userCredentials
                    .get("PASSWORD");
        }
        else {
            password = ActiveProfileManager.getInstance(context).getPassword();
        }

        // A null return here makes performAuthRequest log an error and send nothing.
        if (StringUtils.isNullOrEmpty(naiUserName)
                || StringUtils.isNullOrEmpty(password)) {
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator", "empty username or password");
            return null;
        }

        return createAuthRequestJson(sessionKey, ssidString, bssid,
                naiAuthMethod, strSessionStartTime, naiUserName,
                password );
    }

    /*
     * Build password here. Provides a single point
     * of function for password creation
     */
    String buildPassword(SessionData sessionData) {
        // Regenerates the password for a stored record from that record's own dialer id and
        // counter, which storeAuthRecord saved when the record was written.
        String dynamicPassword = null;

        ActiveProfileManager profileManager = ActiveProfileManager
                .getInstance(context);
        String mobileIdStr = profileManager.getAcaSecret();
        String userAuthToken = profileManager.getAcaUserAuthToken();
        AcaDynamicPasswordJni.Platform platform = AcaDynamicPasswordJni.Platform.eANDROID;
        String dialerId= sessionData.getDialerId();
        String type = OaaRecordUtils.getPrefixFromSessionId(sessionData.getSessionId());

        String dialerCounter = sessionData.getDialerCounter();
        if ( ActiveProfileManager.getInstance( context ).canDoDynamicPasswordAuth() ) {


            // A session id with the prefix "1M" gets an OTP password; any other prefix, or none,
            // gets the dynamic password. Both generators receive the same token, secret, platform
            // value, counter and dialer id.
            if(!StringUtils.isNullOrEmpty( type ) && type.equals("1M") ) {

                dynamicPassword = new AcaDynamicPasswordJni()
                        .getOTPPassword(userAuthToken, mobileIdStr, platform.getValue(), dialerCounter, dialerId);
            }else {
                 dynamicPassword = new AcaDynamicPasswordJni()
                        .getDynamicPassword(userAuthToken, mobileIdStr, platform.getValue(), dialerCounter, dialerId);
            }

            } else {
            // Without dynamic password support, the profile password is returned and sessionData
            // is not used.
            dynamicPassword = ActiveProfileManager.getInstance(context).getPassword();
        }

        return dynamicPassword;
    }

    /*
     * Removes the auth record from the data store
     */
    private void removeAuthRecord(String sessionID) {

        // remove the auth record from the preference
        String preferenceString = SessionRecordManager.getInstance().removeAuthRequestParams(
                OaaPreferences.getRecord(context),sessionID);
        // Preferences are written, and the removal logged, only when the record manager returns a
        // new record string and the write succeeds; a null string leaves preferences untouched.
        if ((preferenceString != null)
                && OaaPreferences.setRecord(context, preferenceString)) {

            JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{"Removed auth record in preference : " + sessionID});
        }
    }

    /*
     * Store Auth record in SharedPreference as JSON String
     */
    private void storeAuthRecord(String sessionID, String params) {

        // params must be JSON in the shape produced by createAuthRequestJson.
        AuthRequestParams authRequestParams = new Gson().fromJson(params, AuthRequestParams.class);
        authRequestParams.setPassword( null ); // don't store the cleartext password
        ConnectionManager cm = ConnectionManager.getInstance(context);
        // The current dialer id and counter are stored with the record, so buildPassword can
        // regenerate the password when SessionUploadTask replays it.
        String preferenceString = SessionRecordManager.getInstance().addAuthRequestParams(
                OaaPreferences.getRecord(context), sessionID, authRequestParams,
                cm.getDialerId(), cm.getDialerCounter());

        if (preferenceString != null
                && OaaPreferences.setRecord(context, preferenceString)) {
            // The size check runs only after a successful write.
            OaaRecordUtils.checkRecordSizeExceeded(context, preferenceString);
            JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{"Added auth record in preference : " + sessionID});
        }
    }

    /*
     * Interface method for receiving the server response
     */
    @Override
    public void onResponse( String responseString, String response,
                            String   sessionId,
                            String   params,  int reqType,
                            int      maxTryCount,
                            int      providedMaxTryCount ) {

        // Only auth replies (type 100) are handled here; other types are ignored.
        if (reqType == 100) {
            // 0 = rejected, 1 = accepted, 2 = server timeout, 3 = server unknown
            int status = -1;
            // Any response string outside these four leaves status at -1, and nothing is done.
            switch (responseString) {
                case "accept":
                    status = 1;
                    break;
                case "reject":
                    status = 0;
                    break;
                case "oaaUnknown":
                    status = 3;
                    break;
                case "oaaTimeout":
                    status = 2;
                    break;
            }

            // On accept, the pending auth record is dropped. The timer and counter start only for
            // live requests: performAuthRequest passes 1 as providedMaxTryCount, while replays
            // pass noRetryValue.
            if (status == 1) {
                // start session timer
                removeAuthRecord( sessionId);
                if (providedMaxTryCount != noRetryValue) {
                    beginSession( sessionId);
                }
            } else if (status == 0) {
                // On reject, both the auth record and any stored stop record for the session are
                // removed, so neither is replayed.
                removeAuthRecord( sessionId);
                stopRequestHandler.removeStopRecord( sessionId );
            } else if ( status == 2
                    || status == 3) {
                // retry or store the record
                JsonLogger.i("SMC.OAA.OpenAccessAuthenticator", new Object[]{response});
                // A timeout or unknown reply still starts the session for live requests, and the
                // auth record is stored so SessionUploadTask can send it again.
                if (providedMaxTryCount != noRetryValue) {
                    beginSession(sessionId);
                }
                storeAuthRecord( sessionId, params );
            }
        }
    }

    public void performAuthRequest( WifiNetwork wifiNetwork, String sessionKey ) {
        // Builds and sends synchronously on the caller's thread, with try counts 0 and 1.
        String authParams = buildAuthRequest( wifiNetwork, sessionKey );
        if (!StringUtils.isNullOrEmpty(authParams)) {

            String authURL = DirectoryManager.getInstance(context).getOaaAuthRequestURL();
            httpClient.sendHttpRequestSync( sessionKey, authURL, authParams,
                    100, 0, 1, 20 );

        } else {
            JsonLogger.e("SMC.OAA.OpenAccessAuthenticator", "params cannot be empty");
        }
    }

    private void beginSession(String sessionId) {
        // Resetting before updating starts the session's byte counts from zero. The start time is
        // stored per session id for buildSessionStopParams to read.
        wifiCounter.resetWiFiCounter();
        wifiCounter.updateWifiTrafficCounter();
        OaaPreferences.setSessionStartData(context, SessionRecordManager
                .getInstance().addStartTime(OaaPreferences.getSessionStartData(context),
                        sessionId, System.currentTimeMillis()));
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized OpenAccessAuthenticator getInstance(Context context) {
        if( instance == null ) {
            instance = new OpenAccessAuthenticator( context );
        }

        return instance;
    }

    public void collectSessionStopRecord( WifiNetwork wifiNetwork, String sessionKey,
                            boolean sessionTerminate) {
        // A start time of -1 means no session was begun for this key, so no stop record is built
        // or sent.
        long startTime = SessionRecordManager.getInstance()
                .getStartTime(OaaPreferences.getSessionStartData(context), sessionKey);
        if(startTime != -1) {

            SessionStopRequestParams stopParams = buildSessionStopParams(wifiNetwork,
                    sessionKey );

            sendSessionStop( sessionKey, stopParams, sessionTerminate );
        }
    }

    /*
     * Collect pending session information and post to server in a separate thread.
     * This call is asynchronous.
     */
    public synchronized void uploadFailedSessionRecords() {
        // Each call starts a new thread; the lock covers only starting the thread, not the upload
        // itself.
        new NamedThread( new SessionUploadTask( this )).start();
    }
}
