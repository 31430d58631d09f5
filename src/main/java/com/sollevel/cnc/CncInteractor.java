/*
 * Sends CNC hello and acknowledgement requests as JSON POSTs and keeps a back-off policy that
 * holds off further calls after HTTP failures. The constructor reads both endpoint URLs from
 * DirectoryManager and restores the back-off state saved in CncPrefs. Each send method checks
 * back-off, records the attempt time, builds its payload with Gson and posts it through a new
 * HttpSender. It then picks a back-off from the response code and clears back-off on a 200. The
 * same back-off state lives in the in-memory BackOffManager and in CncPrefs. scheduleBackOff
 * writes it and clearBackOffState zeroes it, so a newly built instance resumes from whatever the
 * last one saved.
 */
package com.sollevel.cnc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;

import app.core.AppStrings;
import app.core.accumulator.Accumulator;
import app.core.accumulator.AccumulatorManager;
import backoff.BackOffManager;
import connection.ConnectionManager;
import app.core.model.AckType;
import net.ralmero.HeaderList;
import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;
import base.app.net.http.IpassHttpClient;
import net.renvanix.NetworkTransport;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.device.AppConstants;
import app.device.DeviceUtils;
import app.device.SdkUtil;
import app.device.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.cnc.storage.CncPrefs;
import com.sollevel.jsonlog.logging.CncTransaction;

import javax.net.SocketFactory;

/**
 * A class that handles communication with CNC endpoints.
 */
class CncInteractor implements CncMarker
{
    /**
     * Both URLs are read once here, so a later directory change is not seen by an existing
     * instance.
     */
    private final String helloUrl;
    private final String ackUrl;

    /**
     * Seeded from persisted values: the next-call time, the last exponential interval in minutes
     * and the exponential retry count.
     */
    private BackOffManager backOff;
    private Context context;

    CncInteractor(Context context)
    {
        this.context = context;
        helloUrl = DirectoryManager.getInstance(context).getCncHelloUrl();
        ackUrl = DirectoryManager.getInstance(context).getCncAckUrl();

        // The argument order is last back-off time, then last exponential minutes, then retry
        // count, matching the three CncPrefs values that scheduleBackOff saves.
        backOff = new BackOffManager(CncPrefs.getInstance(context)
                .getLastCncBackOffTime(), CncPrefs.getInstance(context)
                .getLastExponentialBackOffMin(), CncPrefs.getInstance(context)
                .getCncExponentialRetryCount());

        // Following backoff values are non-configurable for CNC
        backOff.setBackOffIntervalDefaultInMin(60);
        // Together with the 60-minute default above, this caps exponential back-off after 5xx
        // responses at 8 hours for every instance, whatever was persisted.
        backOff.setMaxBackOffTimeFor5XXSeries(8, BackOffManager.BackOffUnit.HOURS);
    }

    /**
     * Gson writes these fields under their SerializedName keys to form the acknowledgement body.
     */
    private class AckRequest implements NonObfuscateable
    {
        @SerializedName("messageId")
        private String messageId;

        @SerializedName("ackType")
        private String ackType;

        @SerializedName("cncToken")
        private String cncToken;

        @SerializedName("jobStatus")
        private JsonArray jobStatus;

        /**
         * The parameter order (messageId, cncToken, ackType, jobStatus) differs from the field
         * order, so callers must pass arguments by position exactly as declared.
         */
        private AckRequest(String messageId, String cncToken, String ackType, JsonArray jobStatus)
        {
            this.messageId = messageId;
            this.ackType = ackType;
            this.cncToken = cncToken;
            this.jobStatus = jobStatus;
        }
    }

    /**
     * Gson body of the hello request; each field is emitted under its SerializedName key.
     */
    private class HelloRequest implements NonObfuscateable
    {
        @SerializedName("version")
        private String version;

        @SerializedName("appname")
        private String appName;

        @SerializedName("internalAppVersion")
        private String internalAppVersion;

        @SerializedName("cncToken")
        private String cncToken;

        @SerializedName("platform")
        private String platform;

        @SerializedName("companyId")
        private String companyId;

        @SerializedName("osVersion")
        private String osVersion;

        @SerializedName("installerId")
        private String installerId;

        @SerializedName("email")
        private String email;

        @SerializedName("username")
        private String username;

        @SerializedName("deviceIdentity")
        private String deviceIdentity;

        @SerializedName("ipassIdentity")
        private String ipassIdentity;

        @SerializedName("profileId")
        private String profileId;

        @SerializedName("profileVersion")
        private String profileVersion;

        @SerializedName("dialerId")
        private String dialerId;

        @SerializedName("activationType")
        private String activationType;

        @SerializedName("ip")
        private String ip;

        @SerializedName("sdkPkgId")
        private String sdkPkgId;

        @SerializedName("sdkVersion")
        private String sdkVersion;

        @SerializedName("connType")
        private String connType;

        @SerializedName("lat")
        private String lat;

        @SerializedName("lng")
        private String lng;

        @SerializedName("status")
        private String status;

        /**
         * All 23 arguments are positional Strings, so a swapped pair still compiles; for example
         * companyId is the 8th parameter, after installerId, and buildHelloPayload must keep that
         * order.
         */
        private HelloRequest(String version, String appName, String internalAppVersion,
                String cncToken, String platform, String osVersion, String installerId,
                String companyId, String email, String username, String deviceIdentity,
                String ipassIdentity, String profileId, String profileVersion, String dialerId,
                String activationType, String ip, String sdkPkgId, String sdkVersion,
                String connType, String lat, String lng, String status)
        {
            this.version = version;
            this.appName = appName;
            this.internalAppVersion = internalAppVersion;
            this.cncToken = cncToken;
            this.platform = platform;
            this.companyId = companyId;
            this.osVersion = osVersion;
            this.installerId = installerId;
            this.email = email;
            this.username = username;
            this.deviceIdentity = deviceIdentity;
            this.ipassIdentity = ipassIdentity;
            this.profileId = profileId;
            this.profileVersion = profileVersion;
            this.dialerId = dialerId;
            this.activationType = activationType;
            this.ip = ip;
            this.sdkPkgId = sdkPkgId;
            this.sdkVersion = sdkVersion;
            this.connType = connType;
            this.lat = lat;
            this.lng = lng;
            this.status = status;
        }
    }

    /**
     * Gson skips null fields by default, so a null jobStatus leaves the jobStatus key out of the
     * JSON rather than writing null.
     */
    private String buildAckPayload(String cncToken, String messageId, JsonArray jobStatus, AckType ackType)
    {
        String ackValue = ackType.toString();
        Gson jsonObject = new Gson();
        String jsonString;

        if (jobStatus != null)
        {
            jsonString = jsonObject.toJson(new AckRequest(messageId, cncToken, ackValue, jobStatus));
        }
        else
        {
            jsonString = jsonObject.toJson(new AckRequest(messageId, cncToken, ackValue, null));
        }

        return jsonString;
    }
    
    
    /**
     * Only the persisted copy is zeroed, so a new CncInteractor starts with no back-off;
     * resetBackOffOnSuccess resets the in-memory manager first.
     */
    private void clearBackOffState()
    {
        CncPrefs.getInstance(context).setCncBackOffTimeInMs(0);
        CncPrefs.getInstance(context).setCncExponentialBackoffMin(0);
        CncPrefs.getInstance(context).setCncExponentialRetryCount(0);
    }
    
    /**
     * A new sender is built for each request, so each post picks up the transport network current
     * at that moment.
     */
    private class HttpSender
    {
        private IpassHttpClient client;
        private HeaderList httpHeaders;
        
        private HttpSender()
        {
            IpassHttpClient.HttpClientBuilder builder = HttpClientFactory.getIpassHttpClientBuilder();
            builder.setConnectionTimeout(60);
            builder.setReadTimeout(60);
            builder.setFollowRedirects(true);
            // A null factory is passed when the device is below API 21 or no transport network is
            // available.
            builder.setSocketFactory(createSocketFactory());
            client = builder.createIpassHttpClient();
            httpHeaders = new HeaderList();
            httpHeaders.addHeader("x-api-key", "YOUR_CNC_API_KEY");
        }
        
        /**
         * callerid tags the request kind: 20 for hello, 21 for a message ack and 22 for a job ack.
         */
        private HttpResponse2 postRequest(int callerid, String url, String appkey, String body)
        {
            return client.postSync(callerid, url, body,
                    "application/json", appkey, httpHeaders);
        }
        
        private SocketFactory createSocketFactory()
        {
            // Network.getSocketFactory exists only from API 21, hence the version guard before
            // binding sockets to the transport network.
            if (Build.VERSION.SDK_INT >= 21)
            {
                Network network = NetworkTransport.getInstance(context).getTransportNetwork();

                if (network != null)
                {
                    return network.getSocketFactory();
                }
            }
            return null;
        }
    }

    /**
     * Maps a response code to a back-off and schedules the next hello. When the app is activated
     * (state 2) with no CNC token, any 400–451 or listed 5xx code starts a general back-off that
     * resets on network switch. Otherwise listed 5xx codes start exponential back-off and 400–451
     * start general back-off. Any other code starts nothing here. The final block runs whenever
     * the manager reports back-off started, including one started by an earlier call.
     */
    private void scheduleBackOff(int httpResponseCode)
    {
        boolean isHelloCall = false;

        // State 2 is the same value buildHelloPayload reports as "active".
        boolean isActivated = ActivationState.getInstance(context).getAppActivatedState() == 2;

        if (isActivated && StringUtils.isNullOrEmpty(CncPrefs.getInstance(context).getCncToken())
                && (isExponentialBackOffCode(httpResponseCode) || isGeneralBackOffCode(httpResponseCode)))
        {
            // Reset backoff if Network is switched
            backOff.resetOnNetworkSwitch(true);

            // If the app is activated but has no Cnc Token yet, all response
            // codes in 4xx and 5xx start a general back off
            backOff.startBackOff(false);
            // isHelloCall is set true only on the exponential branch; it selects the minute-based
            // alarm offset below.
            isHelloCall = false;
        }
        else if (isExponentialBackOffCode(httpResponseCode))
        {
            CncTransaction.i("OM.Backoff",
                    "Exponential back off started for cnc");

            backOff.resetOnNetworkSwitch(false);
            backOff.startBackOff(true);
            isHelloCall = true;
        }
        else if (isGeneralBackOffCode(httpResponseCode))
        {
            CncTransaction.i("OM.Backoff",
                    "General back off started for cnc");

            backOff.resetOnNetworkSwitch(false);
            backOff.startBackOff(false);
        }

        // else nothing to do
        if (backOff.isBackoffStarted())
        {
            long alarmOffsetFromCurrentTime;
            
            if (isHelloCall)
            {
                // For example, 4 minutes gives an alarm offset of 4 × 60000 = 240000 ms.
                long exponentialBackOffMin = backOff.getLastExponentialBackOffMin();
                
                // Convert minutes to milliseconds
                alarmOffsetFromCurrentTime = exponentialBackOffMin * 60000L;
                
                // Schedule Exponential backoff
                CncHelloScheduler.scheduleHello(alarmOffsetFromCurrentTime,
                        backOff.getNextCallTimeMs(), context);
                // The interval and retry count are persisted only on the exponential path; the
                // constructor reads them back so a restart continues the same sequence.
                CncPrefs.getInstance(context).setCncExponentialBackoffMin(
                        backOff.getLastExponentialBackOffMin());
                CncPrefs.getInstance(context).setCncExponentialRetryCount(
                        backOff.getExponentialRetryCount());
            }
            else
            {
                // 3600000 ms is 60 minutes, the same general interval set as the default in the
                // constructor.
                alarmOffsetFromCurrentTime = 3600000L;
            
                // Schedule General backoff
                CncHelloScheduler.scheduleHello(alarmOffsetFromCurrentTime,
                    backOff.getNextCallTimeMs(), context);
            }
            
            // Persisted for every started back-off; the constructor restores it as the last
            // back-off time.
            CncPrefs.getInstance(context).setCncBackOffTimeInMs(backOff.getNextCallTimeMs());
        }
    }

    /**
     * Covers 500–511 except 509. Since 509 and codes above 511 are also outside 400–451, they
     * start no back-off at all.
     */
    private boolean isExponentialBackOffCode(int resultCode)
    {
        boolean isExponentialBO = false;
        switch (resultCode)
        {
            case 500:
            case 501:
            case 502:
            case 503:
            case 504:
            case 505:
            case 506:
            case 507:
            case 508:
            case 510:
            case 511:
                isExponentialBO = true;
                break;
            default:
                isExponentialBO = false;
                break;
        }
        
        return isExponentialBO;
    }

    private boolean isGeneralBackOffCode(int resultCode)
    {
        // Inclusive range; for example 404 and 451 qualify, while 452 or 499 start no back-off.
        return resultCode >= 400 && resultCode <= 451;
    }

    /**
     * Only exactly 200 counts as success, so a 201 or 204 leaves an active back-off in place.
     */
    private void resetBackOffOnSuccess(HttpResponse2 response)
    {
        // Reset backoff on Http call success
        if (response.getResponseCode() == 200
                && backOff.isBackoffStarted())
        {
            backOff.resetBackOff();
            clearBackOffState();
        }
    }

    /**
     * Gathers device, app, profile, network, location and activation data into one HelloRequest
     * JSON string. Identity fields are filled only when the app is activated or inactive, and
     * activation type is always sent empty.
     */
    private String buildHelloPayload()
    {
        String osVersion = DeviceUtils.getAndroidRelease();
        String installerID = DeviceUtils.getSecuredDeviceId(context);
        String appname = context.getResources().getString(AppStrings.app_name);
        String appVersion = context.getResources().getString(
                AppStrings.ipass_internal_version_number);
        String profileID = DirectoryManager.getInstance(context).getProfileID();
        String profileVersion = DirectoryManager.getInstance(context).getProfileVersion();
        // A missing profile version is reported as "0.0" instead of empty.
        profileVersion = StringUtils.isNullOrEmpty(profileVersion) ? "0.0" : profileVersion;
        // IP address
        String ipAddress = ConnectionManager.getInstance(context).getWifiSM()
                .getIpAddress();
        String sdkPkg = SdkUtil.getAppId(context);
        String sdkVersion = SdkUtil.getSDKVersion();

        // With no "locationInfo" accumulator registered, latitude and longitude stay empty
        // strings.
        Accumulator locAcc = AccumulatorManager.getInstance().getAccumulator("locationInfo");
        String latitude = "";
        String longitude = "";

        if (locAcc != null)
        {
            latitude = locAcc.getValue("latitude");
            longitude = locAcc.getValue("longitude");
        }

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        String connType = "";

        // No active network leaves connType empty; a network that is neither wifi nor mobile also
        // stays empty, and mobile is reported as "md".
        if (ni != null)
        {
            if (ni.getType() == ConnectivityManager.TYPE_WIFI)
            {
                connType = "wifi";
            }
            else if (ni.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                connType = "md";
            }
        }

        int activationState = ActivationState.getInstance(context).getAppActivatedState();
        String activateStatus;
        // State 2 maps to "active", 3 to "inactive", and every other value to "unactive".
        if (activationState == 2)
        {
            activateStatus = "active";
        }
        else if (activationState == 3)
        {
            activateStatus = "inactive";
        }
        else
        {
            activateStatus = "unactive";
        }
        
        
        String cncToken = CncPrefs.getInstance(context).getCncToken();
        
        String companyId;
        String email;
        String username;
        String dialerId;
        String deviceIdentity;
        String ipassIdentity;
        
        // include activation identity in hello request
        if (activationState == 2 || activationState == 3)
        {
            // Read only for states 2 and 3; in any other state all six identity values are sent as
            // empty strings.
            companyId = DirectoryManager.getInstance(context).getCompanyID();
            email = ActiveProfileManager.getInstance(context).getActivationEmail();
            username = ActiveProfileManager.getInstance(context).getRealIdentity();
            dialerId = ActivationState.getInstance(context).getClientID();
            deviceIdentity = ActiveProfileManager.getInstance(context).getDeviceIdentity();
            ipassIdentity = ActiveProfileManager.getInstance(context).getIpassIdentity();
        }
        else
        {
            companyId = "";
            email = "";
            username = "";
            dialerId = "";
            deviceIdentity = "";
            ipassIdentity = "";
        }

        // Convert Hello Request to a Json String
        Gson jsonObject = new Gson();
        
        // "1.0" is the version field and "android" the platform; the empty string in the dialerId
        // slot's neighbour is activationType.
        String jsonString = jsonObject.toJson(new HelloRequest("1.0",
                appname, appVersion, cncToken, "android", osVersion,
                installerID, companyId, email, username, deviceIdentity, ipassIdentity, profileID,
                profileVersion, dialerId, "", // Activation type
                ipAddress, sdkPkg, sdkVersion, connType, latitude, longitude, activateStatus));

        return jsonString;
    }

    /**
     * Post hello message to CNC endpoint
     */
    public HttpResponse2 sendHelloMessage(boolean isForceCall)
    {
        // Check backOff state
        if (backOff.isBackOffActive() && !isForceCall)
        {
            // Returns null while back-off is active and the call is not forced, so callers must
            // handle a null response.
            CncTransaction.i("SMC.CncInteractor", "Back off is active. Not sending Hello request");
            return null;
        }

        // The attempt time is recorded before the payload is built, including on forced calls.
        HttpResponse2 cncResp;
        String postParams;

        // Reset last attempted call to current time here
        backOff.setLastCallTime(System.currentTimeMillis());

        postParams = buildHelloPayload();
        CncTransaction.d("SMC.CncInteractor", "cnc hello post params:", postParams);

        HttpSender httpSender = new HttpSender();

        CncTransaction.i("SMC.CncInteractor", "Sending hello request to cnc");
        // Posted with caller id 20, which marks a hello request.
        cncResp = httpSender.postRequest(20, helloUrl, AppConstants.appKey,
                postParams);

        // Schedule backoff on failed hello call
        if (!isForceCall)
            scheduleBackOff(cncResp.getResponseCode());

        // Reset BackOff on successful hello call
        resetBackOffOnSuccess(cncResp);

        // Forced calls skip both the back-off check and back-off scheduling, but a 200 still
        // clears any running back-off.
        return cncResp;
    }

    /**
     * Post messageAck message to CNC endpoint
     */
    public HttpResponse2 sendAckMessage(String cncToken, String messageId, JsonArray jobStatusArr,
            AckType ackType, boolean isForceCall)
    {
        // Check backOff state
        if (backOff.isBackOffActive() && !isForceCall)
        {
            // Returns null here just as sendHelloMessage does, so callers must check for null.
            CncTransaction.i("SMC.CncInteractor", "Back off is active. Not sending Acknowledgement request.");
            return null;
        }

        // If ackType is neither message nor job, no request is sent and this response built from
        // ackUrl is what back-off handling and the caller receive.
        HttpResponse2 cncResp = new HttpResponse2(ackUrl);
        String postParams;

        // Reset last attempted call to current time here
        backOff.setLastCallTime(System.currentTimeMillis());

        postParams = buildAckPayload(cncToken, messageId, jobStatusArr, ackType);
        CncTransaction.d("SMC.CncInteractor", "cnc acknowledgement post params:", postParams);

        HttpSender httpSender = new HttpSender();
        CncTransaction.i("SMC.CncInteractor", "Sending acknowledgement request to cnc for:",
                ackType);
        if (ackType.equals(AckType.message))
        {
            // Message and job acknowledgements post the same body to the same URL and differ only
            // in caller id, 21 or 22.
            cncResp = httpSender.postRequest(21, ackUrl, AppConstants.appKey, postParams);
        }
        else if (ackType.equals(AckType.job))
        {
            cncResp = httpSender.postRequest(22, ackUrl, AppConstants.appKey, postParams);
        }

        // Schedule backoff on failed acknowledgement call
        if (!isForceCall)
            scheduleBackOff(cncResp.getResponseCode());

        // Reset BackOff on successful acknowledgement call
        resetBackOffOnSuccess(cncResp);

        // As with hello, a forced ack skips back-off scheduling, but a 200 still resets back-off.
        return cncResp;
    }
}
