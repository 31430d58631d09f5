/*
 * Connects the DS helper to the app's event bus and records each connection result. The
 * constructor registers a local broadcast receiver for the DS login-status, logout-status and
 * login-started actions. login, logoff and setNetworkTCAcceptance hand the work to DSHelper, and
 * results come back later through DSStatusReceiver, which calls notifyLoginResult,
 * notifyConnectionManager(int), notifyLogoutResult or recordLoginSequence. Those methods wrap the
 * result in a DSAuthNotification and broadcast it as an OMAuthenticatorEvent. The accumulator
 * given through setAccumulator is the state they share, and the receiver stays registered until
 * uninitialize is called.
 */
package com.sollevel.auth.devicescape;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import app.core.accumulator.Accumulator;
import app.core.accumulator.LeafAccumulator;
import app.core.events.EventBus;
import app.device.TimeUtils;

import com.sollevel.auth.AuthNotification;
import com.sollevel.auth.LoginRequest;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.jsonlog.logger.JsonLogger;

public class DSAuthenticator implements ServiceConnection, DsAuthListener
{
    private Context context;

    /**
     * Created when the field is initialized and holds a reference back to this authenticator; it
     * is registered in the constructor and unregistered in uninitialize.
     */
    private BroadcastReceiver receiver = new DSStatusReceiver(this);

    private DSHelper dsHelper;

    /**
     * Null until setAccumulator is called; while it is null, the recording methods record nothing.
     */
    private Accumulator accumulator;

    /**
     * Package-visible so that DSStatusReceiver logs under the same tag.
     */
    static String LOG_TAG = "DSAuthenticator";

    public DSAuthenticator(Context context)
    {
        this.context = context;
        // Login, logout, T&C acceptance and location updates all go through this helper.
        dsHelper = DSHelper.getInstance(this.context);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fendaTro.intent.DSLoginStatus");
        intentFilter.addAction("com.fendaTro.intent.DSLogoutStatus");
        intentFilter.addAction("com.fendaTro.intent.DS.login_started");
        // Because the receiver is registered with LocalBroadcastManager, only broadcasts sent
        // through the same manager in this process reach it.
        LocalBroadcastManager.getInstance(this.context).registerReceiver(receiver, intentFilter);
    }

    /**
     * This method returns error code based on the login status code
     *
     * @param status login status code
     * @return error code (18001 by default)
     */
    private int mapStatusCode(int status)
    {
        // Example: 151 becomes 18254, and any code not listed here, such as 106 or 0, falls
        // through to 18001.
        switch (status) {
            case 100:
                return 18100;
            case 151:
                return 18254;
            case 50:
            case 51:
                return 18050;
            case 52:
            case 53:
                // Only 52 and 53 log this line; 50 and 51 map to 18050 without logging.
                JsonLogger.i(LOG_TAG, new Object[]{"User login to network externally"});
                return 18052;
            default:
                return 18001;
        }
    }

    /**
     * This method checks whether the status code is one of the codes 50 to 53
     *
     * @param status login status code
     * @return false by default
     */
    private boolean isExternalLoginCode(int status)
    {
        // This is the same set of codes that mapStatusCode turns into 18050 or 18052, so those two
        // mapped codes are always recorded with "1".
        switch (status) {
            case 50:
            case 51:
            case 52:
            case 53:
                return true;
            default:
                return false;
        }
    }

    /**
     * Records DS connection status using accumulators for success and failure scenarios
     *
     * @param connectionStatusCode  SQM code for status
     * @param connectionStatus  "1" for status codes 50 to 53, else "0"
     */
    private void recordConnectionStatus(int connectionStatusCode, String connectionStatus)
    {
        // With no accumulator the whole record is skipped, and nothing is kept to record later.
        if (accumulator != null) {
            accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatusCode", String.valueOf(connectionStatusCode)));
            JsonLogger.i(LOG_TAG, new Object[]{ "SQM_CODE: ", connectionStatusCode });
            accumulator.addLeafAccumulator(new LeafAccumulator("connectionStatus", connectionStatus));
            // Store end times
            accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTime", TimeUtils.getCurrentTime()));
            // The end time is stored twice, once as a formatted time string and once as epoch
            // milliseconds.
            accumulator.addLeafAccumulator(new LeafAccumulator("ConnectionEndTimeMillis",
                                                               String.valueOf(System.currentTimeMillis())));
        }
    }

    void recordLoginSequence(String sequenceNumber)
    {
        // DSStatusReceiver only passes sequences greater than zero, and a null is ignored here as
        // well.
        if (accumulator != null && sequenceNumber != null) {
            accumulator.addLeafAccumulator(new LeafAccumulator("dsLoginSequence", sequenceNumber));
        }
    }

    /**
     * Broadcasts a login result that carries a terms and conditions message
     *
     * @param result    Login result code
     * @param message   T&C Text from DS Library
     */
    final void notifyLoginResult(int result, String message)
    {
        // Unlike notifyConnectionManager(int), this path records nothing in the accumulator.
        DSAuthNotification release = new DSAuthNotification(result, message);
        notifyConnectionManager(release);
    }

    /**
     * Broadcasts the logout result
     *
     * @param result    Logout result code
     */
    final void notifyLogoutResult(int result)
    {
        DSAuthNotification release = new DSAuthNotification(result);
        notifyConnectionManager(release);
    }

    @Override
    public void initialize()
    {
        JsonLogger.i(LOG_TAG, new Object[]{"initialized DSAuthenticator"});
    }

    @Override
    public void login(LoginRequest loginRequest)
    {
        JsonLogger.i(LOG_TAG, new Object[]{"DS login entry"});
        // The LoginRequest is not used. The method returns once the attempt has started, and the
        // outcome arrives later as a broadcast to DSStatusReceiver.
        dsHelper.startLoginAttempt();
        JsonLogger.i(LOG_TAG, new Object[]{"DS login exit"});
    }

    @Override
    public void logoff(String loff)
    {
        JsonLogger.i(LOG_TAG, new Object[]{"DS logout entry"});
        // The logout result also arrives later as a logout-status broadcast.
        dsHelper.logout();
        JsonLogger.i(LOG_TAG, new Object[]{"DS logout exit"});
    }

    /**
     * This method records the connection status for the status code and
     * sends it to ConnectionManager
     *
     * @param result Login status code
     */
    protected void notifyConnectionManager(int result)
    {
        // Example: result 51 gives "1" here and 18050 below, so the location is updated and
        // (18050, "1") is recorded.
        String externalLogin = isExternalLoginCode(result) ? "1" : "0";
        int statusCode = mapStatusCode(result);
        // Only results 50 and 51 lead to a location update.
        if (statusCode == 18050) {
            dsHelper.updateLocation();
        }
        recordConnectionStatus(statusCode, externalLogin);
        // The notification carries the raw result, and the mapped code goes only to the
        // accumulator.
        DSAuthNotification notification = new DSAuthNotification(result);
        notifyConnectionManager(notification);
    }

    /**
     * This method broadcasts the AuthNotification as an OMAuthenticatorEvent
     *
     * @param notification Login result and message
     */
    public void notifyConnectionManager(AuthNotification notification)
    {
        OMAuthenticatorEvent event = new OMAuthenticatorEvent(notification);
        EventBus.getInstance().broadcast(event);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder)
    {
        JsonLogger.i(LOG_TAG, new Object[]{"service connected"});
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName)
    {
        JsonLogger.i(LOG_TAG, new Object[]{"service disconnected"});
    }

    @Override
    public void setAccumulator(Accumulator accumulator)
    {
        // Replaces any earlier accumulator, and passing null turns recording off.
        this.accumulator = accumulator;
    }

    @Override
    public void setAllowedInSecureLogin(boolean isAllowed)
    {
    }

    @Override
    public void setAuthRetryEnabled(boolean isEnabled)
    {
    }

    @Override
    public void setAuthTimeout(int timeout)
    {
    }

    @Override
    public void setConnectionFlowAccumulator(Accumulator connAccumulator)
    {
    }

    @Override
    public void setNetworkTCAcceptance()
    {
        JsonLogger.i(LOG_TAG, new Object[]{"DS NetworkTC Acceptance entry"});
        dsHelper.acceptTc();
        JsonLogger.i(LOG_TAG, new Object[]{"DS NetworkTC Acceptance exit"});
    }

    @Override
    public void setSessionId(String sessionId)
    {
    }

    @Override
    public void setTLSProtocols(String[] strings)
    {
    }

    @Override
    public void setUserCreds(String s, String s1, boolean b)
    {
    }

    @Override
    public void uninitialize()
    {
        // Undoes the registration made in the constructor; after this, DS status broadcasts no
        // longer reach this authenticator.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        JsonLogger.i(LOG_TAG, new Object[]{"uninitialized DSAuthenticator"});
    }
}
