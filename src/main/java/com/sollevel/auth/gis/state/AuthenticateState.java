/*
 * Posts the user's credentials from a LoginPayload to the GIS login URL, then follows the reply.
 * Each HTTP answer comes back through AuthPostResponseHandler or AuthPollResponseHandler into
 * processHttpResponse, which either parses GIS tags or follows a redirect. processGISInfo and
 * processAuthResponse then map message type and response code to success, a retry, more polling of
 * the results URL, or a failure code. The state leaves only by posting AuthSuccessEvt or
 * AuthFailureEvt. After the credentials are posted, failures passed to handleAuthFailure are held
 * until onTimeout reports them, and exited stops the handlers from polling after the state is
 * left.
 */
package com.sollevel.auth.gis.state;

import app.core.accumulator.LeafAccumulator;
import app.device.AppConstants;
import app.device.ElapsedTimer;
import app.device.SdkUtil;
import app.device.StringUtils;
import app.http.HttpRequestSender;
import app.policy.ActivationState;
import app.policy.DirectoryManager;

import com.sollevel.auth.dynpassword.payload.DynPasswordPayload;
import com.sollevel.auth.flt2.payload.Flt2Payload;
import com.sollevel.auth.gis.response.GisInfo;
import com.sollevel.auth.gis.parser.GisTagParser;
import com.sollevel.auth.gis.events.AuthFailureEvt;
import com.sollevel.auth.gis.events.AuthSuccessEvt;
import com.sollevel.auth.gis.payload.LoginPayload;
import com.sollevel.jsonlog.logger.JsonLogger;
import com.sollevel.statemachine.StateMachine;
import com.sollevel.statemachine.StateMachineEvent;

import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.regex.Pattern;

public class AuthenticateState extends GisBaseState
{
    /**
     * Allows at most one automatic re-post after an invalid-credentials reply.
     */
    private RetryTracker retryTracker = new RetryTracker();
    protected String loginResultsUrl;
    protected boolean pollStarted;
    /**
     * Set by onExit and onTimeout and cleared by reset. The poll handler reads it and stops
     * polling once it is true.
     */
    boolean exited;
    /**
     * Once true (set just before the login post), handleAuthFailure stores the code instead of
     * reporting it, and onTimeout reports it later. Direct notifyAuthFailure calls and success
     * still post at once.
     */
    private boolean waitingForTimeout = false;
    /**
     * -1 means no failure is stored, and onTimeout then reports 17504.
     */
    private int pendingErrorCode = -1;
    /**
     * Counts replies without GIS tags during one entry, compared against GisLimits.maxRedirects.
     */
    private int redirectCount;
    /**
     * Taken from the LoginPayload in startAuthentication and passed to the login post and to every
     * poll request.
     */
    private String[] tlsProtocols;

    /**
     * Decides whether an invalid-credentials reply came fast enough to retry. The timer starts
     * when the login is sent, and only the first failure is judged.
     */
    private class RetryTracker
    {
        private boolean retryEnabled = true;
        int attempts;
        ElapsedTimer timer = new ElapsedTimer();

        void setRetryEnabled(boolean val)
        {
            retryEnabled = val;
        }

        /**
         * Example: retry enabled and a reply at 2 seconds. The timer stops, attempts becomes 1,
         * and 2 <= 3 gives true. After the re-post, attempts is already 1, so the next failure
         * gives false. A first reply at 5 seconds also sets attempts to 1 and gives false, so no
         * later retry happens either.
         */
        boolean canRetry()
        {
            if(retryEnabled && attempts < 1)
            {
                timer.stop();
                ++attempts;
                if (attempts == 1 && timer.getElapsedTimeSecs() <= 3)
                    return true;
            }
            return false;
        }

        /**
         * Only the first attempt is timed; the retried post leaves the timer as it is.
         */
        void startTimer()
        {
            if (attempts >= 1)
                return;

            timer.start();
        }

        /**
         * Runs on each state entry through reset(), giving a fresh timer and attempt count.
         */
        public void reset()
        {
            attempts = 0;
            timer = null;
            timer = new ElapsedTimer();
        }
    }

    public AuthenticateState(StateMachine stateMachine)
    {
        this("AuthenticateState: ", stateMachine);
    }

    public AuthenticateState(String name, StateMachine stateMachine)
    {
        super(name, stateMachine);
    }

    /**
     * Returns an empty string, after logging, when the password or the username is null or empty.
     * Otherwise it builds a form-encoded body with the password first and the username last. The
     * one-argument URLEncoder.encode uses the platform default charset.
     */
    private String buildPostData(String originatingServer, String username, String password)
    {
        String maskedPostData = "";
        StringBuilder postbuff = new StringBuilder();
        if (password == null || password.length() == 0)
        {
            JsonLogger.error(ownerName, stateName, "Password is empty!!");
        }
        else if (username == null || username.length() == 0)
        {
            JsonLogger.error(ownerName, stateName, "Username is empty!!");
        }
        else
        {
            // Only the username is trimmed; the password is encoded exactly as given.
            String encodedUsername = URLEncoder.encode(username.trim());
            String encodedPassword = URLEncoder.encode(password);
            postbuff.append("Password=");
            postbuff.append(encodedPassword);
            postbuff.append("&FNAME=0");
            postbuff.append("&button=Login");
            postbuff.append("&OriginatingServer=");
            postbuff.append(URLEncoder.encode(originatingServer));
            postbuff.append("&UserName=");
            postbuff.append(encodedUsername);

            maskedPostData = postbuff.toString();
            // The logged copy swaps the encoded password for a mask: "****" when the password is
            // longer than 10 characters, else "***". For example, a 12-character password shows as
            // ****.
            maskedPostData =  maskedPostData.replace(encodedPassword, password.length() > 10 ? "****" : "***");
            logMaskedPostData(username, encodedUsername, maskedPostData);
        }

        return postbuff.toString();
    }

    /**
     * Message types 120 and 140 differ only in the log line; both end in processAuthResponse.
     */
    private void onAuthNotification(GisInfo gisInfo)
    {
        JsonLogger.info(ownerName, stateName, "processing auth notification");
        processAuthResponse(gisInfo);
    }

    private void logLoginEnd(String msg)
    {
        JsonLogger.logDiagInfoEx(ownerName, stateName, msg);
        JsonLogger.logDiagInfoEx(ownerName, stateName, "***************************** LOGIN END *****************************\n");
    }

    /**
     * Records the login URL, builds the body and sends it with the form data, routing the answer
     * to AuthPostResponseHandler. An empty body is still sent when credentials are missing.
     */
    private void sendLogin(String originatingServer, String url, String username, String password, boolean dyn_password)
    {
        super.addLeafAccumulator(new LeafAccumulator("LoginURL", url));
        String postData = buildPostData(originatingServer, username, password);

        if (dyn_password && DirectoryManager.getInstance(appContext).isBetaCustomer())
        {
            // post data is only non-empty when a password was given; keep it out of the log
            String loggedPostData = postData.isEmpty() ? postData : postData.replace(URLEncoder.encode(password), "***");
            JsonLogger.info(ownerName, stateName, "Login PostData: ", loggedPostData);
        }

        HttpClientFactory factory = new HttpClientFactory();
        HttpRequestSender sender = factory.getApacheInstance(AppConstants.USER_AGENT, tlsProtocols);
        // Connect and read timeouts are set to 0 for the login post only; postHttpRequest does not
        // set them for polls.
        sender.setConnectTimeout(0);
        sender.setReadTimeout(0);

        sender.sendHttpRequest(url, 1, postData, new AuthPostResponseHandler(this));
    }

    /**
     * Handles response code 201. It sleeps for the reply's delay, then polls the results URL,
     * taking a new URL from the reply when there is one and otherwise keeping the earlier one.
     */
    private void handleAuthPending(GisInfo gisInfo)
    {
        int sleepSecs = gisInfo.getDelay();
        if (sleepSecs > 0)
        {
            JsonLogger.info(ownerName, stateName, "auth pending sleep value:", sleepSecs);
            try
            {
                // Blocks the calling thread. An interrupt only cuts the sleep short, and polling
                // still goes ahead.
                Thread.sleep(sleepSecs * 1000); // milliseconds
            }
            catch (InterruptedException ie)
            {
                JsonLogger.logDiagInfoEx(ownerName, stateName, "processAuthResponse Auth pending sleep interrupted");
            }
        }

        String tmp = gisInfo.getLoginResultsURL();
        if (tmp != null)
        {
            JsonLogger.logDiagInfoEx(ownerName, stateName, "processAuthResponse: Auth poll reply");
            loginResultsUrl = tmp;
        }
        else if (loginResultsUrl == null)
        {
            // With no results URL now or before, 17301 is stored and the failure is left for
            // onTimeout, with no poll sent.
            JsonLogger.logDiagInfoEx(ownerName, stateName, "processAuthResponse: LoginResultsURL not found");
            JsonLogger.info(ownerName, stateName, "Waiting for state timeout");
            waitingForTimeout = true;
            pendingErrorCode = 17301;
            return;
        }
        else
        {
            JsonLogger.logDiagInfoEx(ownerName, stateName, "processAuthResponse: LoginResultsURL is null " +
            "using URL from first Captcha poll for GIS Authentication result.");
        }

        pollStarted = true;
        continuePolling(loginResultsUrl);
    }

    /**
     * Puts the readable username back into the masked body for the PostData accumulator entry, and
     * Pattern.quote makes the encoded name match literally. Errors are logged and swallowed, for
     * example replaceAll reading a $ in the username as a group reference, so logging cannot stop
     * the login.
     */
    private void logMaskedPostData(String username, String encodedUsername, String maskedPostData)
    {
        try
        {
            maskedPostData = maskedPostData.replaceAll(Pattern.quote(encodedUsername), username);
            super.addLeafAccumulator(new LeafAccumulator("PostData", maskedPostData));
        }
        catch (Exception ex)
        {
            JsonLogger.error(ownerName, stateName, ex.getMessage());
        }
    }

    private void onAuthPolling(GisInfo gisInfo)
    {
        JsonLogger.info(ownerName, stateName, "processing auth polling");
        processAuthResponse(gisInfo);
    }

    /**
     * Maps the GIS response code. 50 succeeds and 201 keeps polling. 100 (invalid credentials)
     * retries once or fails at once. 0, 102, 105, 255 and unknown codes become 17304, 17102,
     * 17105, 17255 and 17001 through handleAuthFailure, so after the login post they wait for the
     * timeout.
     */
    private void processAuthResponse(GisInfo gisInfo)
    {
        int responseCode = gisInfo.getResponseCode();
        int error = -1;

        switch (responseCode)
        {
            case 50:
                logLoginEnd("Login Success");
                notifyAuthSuccess(gisInfo);
                return;

            case 0:
                logLoginEnd("GIS login failed. Unexpected responseCode:0");
                error = 17304;
                break;

            case 102:
                logLoginEnd("GIS login failed. Error Code: 102. Error Desc: Authentication server error/timeout.");
                error = 17102;
                break;

            case 105:
                logLoginEnd("GIS login failed. Error Code: 105. Error Desc: Network Administrator Error: No authentication server enabled.");
                error = 17105;
                break;

            case 100:
                logLoginEnd("GIS Login Failed. Error Desc: Invalid credentials.");
                // The retry re-enters startAuthentication without reset, so attempts stays 1 and a
                // second failure takes the else branch.
                if (retryTracker.canRetry())
                {
                    JsonLogger.info(ownerName, stateName, "authentication failed within 3 seconds, retrying..");
                    super.addLeafAccumulator(new LeafAccumulator("DiagMessage","authentication failed within 3 seconds, retrying authentication"));
                    startAuthentication();
                    return;
                }
                else
                {
                    // The current payload type decides the code, and any other type counts as a
                    // static password.
                    boolean dyn_password = false;
                    if (getPayload() instanceof LoginPayload)
                    {
                        dyn_password = ((LoginPayload)getPayload()).hasDynPassword();
                    }
                    else
                    if (getPayload() instanceof DynPasswordPayload)
                    {
                        dyn_password = ((DynPasswordPayload)getPayload()).hasDynPassword();
                    }
                    else
                    if (getPayload() instanceof Flt2Payload)
                    {
                        dyn_password = ((Flt2Payload)getPayload()).hasDynPassword();
                    }
                    // Reports at once, skipping the timeout deferral, and asks for a post-auth
                    // AmIOn check.
                    notifyAuthFailure(dyn_password ? 17505 : 17100, true);
                    return;
                }

            case 201:
                handleAuthPending(gisInfo);
                return;

            case 255:
                logLoginEnd("gis gateway error");
                error = 17255;
                break;

            default:
                JsonLogger.logDiagInfoEx(ownerName, stateName, "unknown response code", responseCode);
                error = 17001;
                break;
        }

        handleAuthFailure(error);
    }

    /**
     * A message type 100 reply after the post is logged and recorded, then still handled by its
     * response code.
     */
    private void onUnexpectedMessage(GisInfo gisInfo)
    {
        String message = String.format("Unexpected GIS messageType:%d responseCode:%d after posting credentials", gisInfo.getMessageType(), gisInfo.getResponseCode());
        JsonLogger.info(ownerName, stateName, message);
        super.addLeafAccumulator(new LeafAccumulator("DiagMessage", message));
        processAuthResponse(gisInfo);
    }

    /**
     * Checks run in order: a LoginPayload is present (else 17001), a valid client id exists for
     * dynamic passwords (23011), the login URL is not empty (17300), and the URL is https or
     * insecure login is allowed (17503). On first entry these run before waitingForTimeout is set,
     * so their failures are reported at once.
     */
    private void startAuthentication()
    {
        if (getPayload() != null && getPayload() instanceof LoginPayload)
        {
            LoginPayload loginPayload = (LoginPayload)getPayload();
            if (loginPayload.hasDynPassword())
            {
                // we only allow dynamic credentials if we have a valid client id
                ActivationState activationState = ActivationState.getInstance(appContext);
                if (activationState.getValidClientId() == null)
                {
                    JsonLogger.error(ownerName, stateName, "Network can do dynamic password, but client has invalid dialer id");
                    handleAuthFailure(23011);
                    return;
                }
            }
            if (StringUtils.isNullOrEmpty(loginPayload.getLoginURL()))
            {
                JsonLogger.logDiagInfoEx(ownerName, stateName, "LoginUrl is null/empty, so aborting login attempt");
                super.addLeafAccumulator(new LeafAccumulator("LoginURL", "empty"));
                handleAuthFailure(17300);
                return;
            }
            String loginUrl = loginPayload.getLoginURL().trim();
            tlsProtocols = loginPayload.getTLSProtocols();
            boolean secure = loginUrl.toLowerCase(Locale.US).startsWith("https://");
            boolean allowedInSecureLogin = loginPayload.getAllowedInSecureLogin();
            if (secure || allowedInSecureLogin)
            {
                String username = loginPayload.getUsername();
                String password = loginPayload.getPassword();
                String originatingServer = loginPayload.getOriginatingServer();
                retryTracker.setRetryEnabled(loginPayload.getAuthRetry());
                JsonLogger.info(ownerName, stateName, "Logging in with NAI = ", SdkUtil.obfuscateUsername(username, 2, true, appContext));
                // Set before sending so every later handleAuthFailure waits for onTimeout.
                waitingForTimeout = true;
                sendLogin(originatingServer, loginUrl, username, password, loginPayload.hasDynPassword());
                retryTracker.startTimer();
            }
            else
            {
                JsonLogger.logDiagInfoEx(ownerName, stateName, "Non-https protocol being used, aborting login attempt");
                handleAuthFailure(17503);
            }
        }
        else
        {
            JsonLogger.error(ownerName, stateName, "GIS failure, unexpected information during authentication.");
            handleAuthFailure(17001);
        }
    }

    /**
     * A null or empty URL fails with 17301. Otherwise a poll request is sent, and its answer goes
     * to AuthPollResponseHandler.
     */
    protected void continuePolling(String pollUrl)
    {
        if (StringUtils.isNullOrEmpty(pollUrl))
        {
            JsonLogger.error(ownerName, stateName, "Error!!! No polling url.");
            handleAuthFailure(17301);
        }
        else
        {
            JsonLogger.info(ownerName, stateName, "Polling url: ", pollUrl);
            postHttpRequest(pollUrl, AppConstants.USER_AGENT);
        }
    }

    protected void handleAuthFailure(int errorCode)
    {
        if (waitingForTimeout)
        {
            JsonLogger.info(ownerName, stateName, "Will wait for state timeout. Saving ", errorCode, " and waiting for timeout");
            pendingErrorCode = errorCode;
        }
        else
        {
            notifyAuthFailure(errorCode, false);
        }
    }

    /**
     * Records the code with result "0" in the accumulator and posts AuthFailureEvt carrying the
     * accumulator. performAmIOn sets whether a post-auth AmIOn check is requested.
     */
    protected void notifyAuthFailure(int errorCode, boolean performAmIOn)
    {
        JsonLogger.info(ownerName, stateName, "Notifying authFailure with ", errorCode);
        addAuthenticationResult(errorCode, "0");
        AuthFailureEvt evt = new AuthFailureEvt(errorCode);
        evt.setPerformPostAuthAmIOn(performAmIOn);
        evt.setAccumulator(accumulator);
        super.postEvent(evt);
    }

    /**
     * Success always reports 17050 with result "1", and passes the reply's log-off and redirection
     * URLs on in AuthSuccessEvt.
     */
    protected void notifyAuthSuccess(GisInfo gisInfo)
    {
        String logOffUrl = gisInfo.getLogoffURL();
        String redirectionUrl = gisInfo.getRedirectionURL();
        addAuthenticationResult(17050, "1");
        StateMachineEvent evt = new AuthSuccessEvt(logOffUrl, 17050, redirectionUrl);
        evt.setAccumulator(accumulator);
        super.postEvent(evt);
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        // reset must come before startAuthentication, so flags left from an earlier entry, such as
        // exited or waitingForTimeout, do not stop polling or defer failures.
        reset();
        startAuthentication();
    }

    @Override
    public void onExit()
    {
        super.onExit();
        // HTTP responses arriving after exit no longer continue polling
        exited = true;
    }

    /**
     * Reports the stored failure when one was deferred, else 17504, and asks for AmIOn only if the
     * login had been posted. Example: a 102 reply after the post stores 17102, and the timeout
     * then reports 17102 instead of 17504.
     */
    @Override
    public void onTimeout()
    {
        super.onTimeout();
        JsonLogger.error(ownerName, stateName, "GIS authentication timeout occurred!");
        JsonLogger.info(ownerName, stateName, "Waiting for timeout after Auth error = ", waitingForTimeout, ", ErrorCode = ", pendingErrorCode);
        int errorCode = 17504;
        if (waitingForTimeout && pendingErrorCode != -1)
            errorCode = pendingErrorCode;
        notifyAuthFailure(errorCode,  waitingForTimeout);
        // Also keeps poll responses that arrive late from polling again.
        exited = true;
    }

    /**
     * Sends with no body (second argument 0, where the login post passes 1 with form data). The
     * handler keeps this URL for re-polling.
     */
    protected void postHttpRequest(String url, String userAgent)
    {
        JsonLogger.info(ownerName, stateName, String.format("Performing HTTP request to %s", url));
        HttpClientFactory factory = new HttpClientFactory();
        HttpRequestSender sender = factory.getApacheInstance(userAgent, tlsProtocols);
        sender.sendHttpRequest(url, 0, null, new AuthPollResponseHandler(this, url));
    }

    /**
     * Records the parsed message, then dispatches on message type. Types 100, 120 and 140 all end
     * in processAuthResponse, and any other type fails with 17001.
     */
    protected void processGISInfo(GisInfo gisInfo)
    {
        super.addLeafAccumulator(new LeafAccumulator("GISMessage", gisInfo.toString()));
        JsonLogger.info(ownerName, stateName, "received: ", gisInfo.toString());
        int messageType = gisInfo.getMessageType();
        int responseCode = gisInfo.getResponseCode();
        JsonLogger.info(ownerName, stateName, String.format("got GIS response code: %d", responseCode));

        switch (messageType)
        {
        case 100:
            onUnexpectedMessage(gisInfo);
            break;
        case 120:
            onAuthNotification(gisInfo);
            break;
        case 140:
            onAuthPolling(gisInfo);
            break;
        default:
            addErrorTrace("GIS Error", String.format("Unknown GIS messageType:%d responseCode:%d", messageType, responseCode));
            logLoginEnd(String.format("GIS login failed, unhandled messageType:%d responseCode:%d", messageType, responseCode));
            handleAuthFailure(17001);
            break;
        }
    }

    /**
     * Shared by both handlers for 200 and 302 answers. A reply with GIS tags goes to
     * processGISInfo. A reply without tags is traced and counted, and its redirect or meta-refresh
     * URL is polled; no such URL fails with 17001.
     */
    protected void processHttpResponse(HttpResponse2 httpResponse)
    {
        String htmlResponse = httpResponse.getResponseBody();
        JsonLogger.info(ownerName, stateName, "AP/Gateway response: ", SdkUtil.getLogFilteredString(htmlResponse, 1));
        GisTagParser parser = new GisTagParser(ownerName);
        GisInfo gisInfo = parser.getGISInfo(htmlResponse);
        if (gisInfo == null)
        {
            addLoginPollTrace(httpResponse, htmlResponse, redirectCount);
            // Pre-increment: with a limit of 3, the fourth tagless reply in one entry fails with
            // 17502.
            if (++redirectCount > GisLimits.maxRedirects)
            {
                JsonLogger.logDiagInfo(ownerName, stateName, "GIS failure, redirect count exceeded after posting user data!!!");
                handleAuthFailure(17502);
                return;
            }
            JsonLogger.error(ownerName, "GIS protocol error. GIS tags not found after posting credentials, will look for redirect/metarefresh");
            String redirectUrl = parser.getRedirectURL(httpResponse);
            if (!StringUtils.isNullOrEmpty(redirectUrl))
            {
                JsonLogger.info(ownerName, stateName, "got redirect URL: " + redirectUrl);
                continuePolling(redirectUrl);
                return;
            }
            JsonLogger.info(ownerName, stateName, "Protocol error, no redirect/metarefresh URL found after posting user data");
            handleAuthFailure(17001);
        }
        else
        {
            processGISInfo(gisInfo);
        }
    }

    /**
     * Clears per-entry state, including the retry tracker, so a new entry gets a fresh retry and
     * redirect budget.
     */
    protected void reset()
    {
        retryTracker.reset();
        redirectCount = 0;
        loginResultsUrl = "";
        pollStarted = false;
        waitingForTimeout = false;
        pendingErrorCode = -1;
        exited = false;
    }
}
