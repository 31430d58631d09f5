/*
 * Drives activation and later updates of the device profile. A request goes to a profile finder
 * URL or an activation login URL, and the update response that comes back is validated and handed
 * to a DownloadRunnable on a named thread. The download result arrives through
 * onDownloadStatusNotify, which loads the update DirectoryManager instance and applies it in a
 * ProfileDatabase transaction; a task posted to the handler then swaps that instance in. A small
 * state machine (OFFLINE, IDLE, UPDATE_PENDING, UPDATE_ACTIVE, PROVISION_ACTIVE) gates every entry
 * point. provisionState records which HTTP reply is expected next, and provisionResult holds the
 * last outcome broadcast as an OMProvisionEvent. Connectivity and location arrive as bus events,
 * while deactivation, activation recording, the database swap and restart run as Runnables posted
 * to one Handler.
 */
package app.provision;

import sdk.client.api.SmcProfileManager;
import app.wifi.core.PreferenceProfileManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import app.core.AppStrings;

import app.callback.ProvisionCallback;
import bradaren.CertificateKeyReader;
import app.core.database.ProfileDatabase;

import app.device.AppConstants;
import app.device.DeviceUtils;
import app.device.FileDirectory;
import app.device.NaiBuilder;
import app.device.NamedThread;
import app.device.PartnerFileMigrator;
import app.device.StringUtils;
import app.device.ZipUtils;

import app.engine.PolicyManager;
import app.core.events.EventBus;

import app.http.HttpCallback;
import app.http.HttpRequestSender;
import net.ralmero.HttpResponse2;

import app.network.NetworkCollectionManager;
import app.oaa.store.OaaPrefs;

import app.policy.ActivationState;
import app.policy.ActivationXml;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryIconProvider;
import app.policy.DirectoryManager;
import app.policy.DirectoryManager.ConfigSubtype;
import app.policy.DirectoryManager.ConfigType;
import app.policy.DialerIdRetriever;
import app.policy.DsPreferences;
import app.policy.EntitlementsParser;
import app.policy.PrefStore;
import app.policy.SdkStore;
import app.policy.ProfileResources;
import app.policy.blacklist.BlacklistNetworkRecords;

import app.core.subscriber.EventSubscriber;
import app.tracking.ActivationRecord;
import app.tracking.services.ServiceLifecycle;

import app.core.activation.ActivationType;
import app.core.state.ConnectionState;
import app.types.CredentialType;

import app.wifi.mds.MdsConnectionHelper;
import app.wifi.manager.ConnectionManager;

import app.wifi.core.DeviceCheckFactory;

import com.sollevel.auth.fhis.data.FhisDataStore;
import com.sollevel.auth.fhis.db.FhisDatabase;

import com.sollevel.aca.AcaRequest;
import com.sollevel.aca.OMAcaStateChangeEvent;

import com.sollevel.cnc.CncMediator;
import com.sollevel.cnc.JobLookUpResult;
import com.sollevel.cnc.device.DeviceDeactivateListener;
import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.cnc.jobs.DeviceActivateJob;
import com.sollevel.cnc.jobs.DirectoryUpdateJob;
import com.sollevel.cnc.jobs.Job;
import com.sollevel.cnc.jobs.ProfileUpdateJob;
import com.sollevel.cnc.storage.CncPrefs;
import com.sollevel.cnc.update.CncUpdateManager;

import com.sollevel.demeter.DemeterManager;
import com.sollevel.entitlements.EntitlementEngine;
import com.sollevel.events.OMActivationEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.jsonlog.logger.ActivationTransaction;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Provisioning manager is the main class to coordinate provisioning of both
 * client and server side resources.
 * 
 */
public class ProvisionManager implements ProvisionService {
    /**
     * Read once from resources in the constructor. Sent as the X-OM-ACA-Key header on both
     * activation requests and on the request that follows an authorized web login, and passed to
     * the dialer id retriever.
     */
    private final String acaKey;

    /**
     * ReasonCodes for returning status
     */

    public enum ProvisionResult {
        /**
         * Outcome codes stored in provisionResult by sendProvisionIntent and translated to a
         * ProvisionStatus by getLastProvisionStatus. INCOMPATIBLE_USERNAME, INCOMPATIBLE_PASSWORD
         * and INCOMPATIBLE_AUTO_CONNECT have no case there, so they come out as
         * ProvisionStatus.NONE.
         */
        NONE, SUCCESS, FAILED, INTERNAL_ERROR, INVALID_PROFILEID, INCOMPATIBLE_USERNAME, INCOMPATIBLE_DOMAIN, INCOMPATIBLE_PASSWORD, INCOMPATIBLE_PREFIX, INCOMPATIBLE_AUTO_CONNECT, SERVER_ERROR, ACTIVATION_ERROR, NO_INTERNET_CONNECTION, INVALID_PIN, INVALID_PROFILE_MODE, PROFILE_UP_TO_DATE
    };

    // State of loading the profile from the bundle
    public enum BundleState {
        /**
         * loadFromBundle sets PROCESSING on entry and SUCEEDED or FAILED in its finally block.
         * onProvisionFailed treats any value other than NONE as a bundle activation when it builds
         * the failure event.
         */
        NONE, PROCESSING, SUCEEDED, FAILED
    };

    /**
     * Return status for the provision/update operations
     */

    public enum ProvisionStatus {
        /**
         * Returned synchronously by the public entry points. STATUS_PROVISION_IN_PROGRESS and
         * STATUS_UPDATE_IN_PROGRESS only mean that a request was sent or queued; the final outcome
         * arrives later as an OMProvisionEvent.
         */
        NONE, UPDATE_IS_AVAILABLE, STATUS_UPDATE_IN_PROGRESS, STATUS_PROVISION_IN_PROGRESS, STATUS_CONFIGURATION_IN_PROGRESS, STATUS_BUSY, STATUS_PROVISION_SUCCESSFUL, STATUS_PROVISION_FAILED, STATUS_NO_UPDATES, STATUS_UPDATE_INTERNAL_ERROR, STATUS_NOT_POSSIBLE, STATUS_INTERNAL_ERROR, STATUS_INVALID_PROFILE, STATUS_INCOMPATIBLE_DOMAIN, STATUS_INCOMPATIBLE_PREFIX, STATUS_SERVER_ERROR, STATUS_ACTIVATION_ERROR, STATUS_INVALID_PIN, STATUS_INVALID_PROFILE_MODE
    };

    /**
     * Marks the step the pending HTTP reply belongs to. REQUEST_AUTHORIZED is set before a
     * web-login request and JOB_REQUEST_SUCCESS before a profile request. DOWNLOADED_RESOURCES,
     * CERTIFICATE_INSTALL_PENDING and PROVISION_COMPLETED are only reported through
     * sendProvisionIntent.
     */
    public enum ProvisionState {
        NONE, REQUEST_AUTHORIZED, JOB_REQUEST_SUCCESS, DOWNLOADED_RESOURCES, CERTIFICATE_INSTALL_PENDING, PROVISION_COMPLETED
    };

    /**
     * Set by the private constructor. The static helpers getProfileUpdateDir, extractFHIS2DB and
     * loadFhisDbConfig read it, so getInstance must run before any of them is used.
     */
    static Context appContext;
    private static ProvisionManager instance;
    /**
     * Static and replaced by setProvisionManagerCallback. Most uses check it for null, so
     * provisioning and deactivation can run before a callback is set.
     */
    private static ProvisionCallback provisionCallback;

    static final Object lock = new Object();
    /**
     * Set from doProvision's restart argument and cleared by startUpdate. When it is true,
     * SwapDbTask posts a RestartTask after reporting success.
     */
    private boolean restartOnDone;
    /**
     * Goes into the activation confirm record. It is Code for a request with a profile id, API
     * when provision parameters are applied, Wizard for loadActivationData, and Generic when the
     * active profile id differs from the installed one.
     */
    private ActivationRecord.ActivationSource activationSource;
    /*
     * Internal profile update state machine
     */
    enum ProfileState {
        /**
         * OFFLINE is sticky: ProvisionStateMachine.setState ignores every request while in it, and
         * only onConnectivityStateChange(true) leaves it.
         */
        IDLE, UPDATE_PENDING, UPDATE_ACTIVE, PROVISION_ACTIVE, OFFLINE
    };

    /**
     * Tracks whether a provision or update may start and whether an update is still owed. It is
     * read and changed from entry points, HTTP callbacks and handler tasks without a lock of its
     * own.
     */
    private class ProvisionStateMachine {
        private boolean updateAvailable;
        private ProfileState state;

        /**
         * Starts OFFLINE; the outer constructor at once feeds in the current connectivity, so an
         * online device begins in IDLE.
         */
        ProvisionStateMachine() {
            state = ProfileState.OFFLINE;
            updateAvailable = false;
        }

        ProfileState getState() {
            return state;
        }

        /**
         * While OFFLINE, every request is dropped. For example, with state OFFLINE, setState(IDLE)
         * leaves the state OFFLINE and keeps updateAvailable. Entering IDLE from any other state
         * clears the pending-update flag, so a completed or abandoned job forgets an owed update.
         */
        void setState(ProfileState newState) {
            if (state != ProfileState.OFFLINE) {
                state = newState;
                if (state == ProfileState.IDLE) {
                    setUpdateAvailable(false);
                }
            }
        }

        /*
         * Update logic
         */

        void setUpdateAvailable(boolean available) {
            updateAvailable = available;
        }

        boolean isUpdateAvailable() {
            return updateAvailable;
        }

        /**
         * Going online leaves OFFLINE for UPDATE_PENDING if an update was flagged, else for IDLE;
         * in any other state it changes nothing. Going offline uses setState, which keeps the
         * flag. Example: UPDATE_ACTIVE with the flag set, then a disconnect, gives OFFLINE with
         * the flag kept; reconnecting gives UPDATE_PENDING.
         */
        public void onConnectivityStateChange(boolean status) {
            if (status) {
                if (state == ProfileState.OFFLINE) {
                    state = updateAvailable ? ProfileState.UPDATE_PENDING : ProfileState.IDLE;
                }
            } else {
                setState(ProfileState.OFFLINE);
            }
        }
    }

    private ProvisionStateMachine stateMachine;
    private LocationListener locationListener;
    private boolean connectivityRegistered;
    private boolean testMode;
    private PreferenceProfileManager smcPreferenceProfileManager;
    private SmcProfileManager smcProfileManager;
    /**
     * At most one live download thread: startDownloadThread replaces it only once the old one has
     * ended, and abortDownloadIfInProgress interrupts it.
     */
    private NamedThread downloadThread;
    private ActivationState activationStore;
    private Handler statusHandler;
    /**
     * Parsed update response, replaced on every validateResources call. onDownloadStatusNotify
     * reads its directory, policy and profile flags, and applyUpdatedProfile checks hasProfile.
     */
    ProfileResources resourceBundle;
    /**
     * Optional parameters from doProvision. processDownloadedData applies them to the update
     * directory; startUpdate nulls them so an update does not reapply an earlier activation's
     * parameters.
     */
    private ProvisionParams provisionParams;
    private ActivationType activationType;
    private BundleState bundleState;
    /**
     * True after startUpdate and false after doProvision. It selects the update URL after an
     * authorized login, and it turns off activation logging, activation confirm records, pin
     * storage and entitlement loading.
     */
    private boolean updateMode;
    private ProvisionState provisionState;
    private ProvisionResult provisionResult;
    /**
     * Created in the constructor, so its tasks run on the looper of the thread that first called
     * getInstance.
     */
    private ProvisionHandler taskHandler;
    private Runnable downloadTask;
    private CncUpdateManager updateJobManager;
    private DeviceDeactivateListener deviceDeactivateCallback;
    private ActivationXml activationData;
    private String email;
    private String profileId;
    private String latitude;
    private String longitude;
    private boolean viaWebActivation;
    /**
     * Entitlement XML kept from loadActivationData until a successful fresh download parses it. It
     * is set to null there and on each failure branch of loadActivationData.
     */
    InputStream entitlementStream;
    private String pin;
    /**
     * Set only by loadActivationData. ActivateTask stores a non-empty token as the last successful
     * one and then resets the field to empty.
     */
    private String activationToken;

    /**
     * The state machine is built and given the current connectivity before the connectivity
     * listener subscribes, so bus events start from a known state. profileId starts as the
     * installed profile's id; it is used by later retries and failure confirm records when no id
     * was passed in.
     */
    private ProvisionManager(Context context) {
        locationListener = new LocationListener();
        downloadThread = null;
        connectivityRegistered = false;
        testMode = false;
        resourceBundle = null;
        activationType = ActivationType.NONE;
        bundleState = BundleState.NONE;
        email = "";
        pin = "";
        latitude = "";
        longitude = "";
        activationToken = "";
        viaWebActivation = false;
        provisionState = ProvisionState.NONE;
        provisionResult = ProvisionResult.NONE;
        taskHandler = new ProvisionHandler();
        downloadTask = new DownloadRunnable(this);
        appContext = context;
        activationStore = ActivationState.getInstance(appContext);
        stateMachine = new ProvisionStateMachine();
        // Online if either the MDS helper or the ConnectionManager reports a connection.
        stateMachine
                .onConnectivityStateChange((MdsConnectionHelper.isMdsConnected(appContext)) || ConnectionManager.getsInstance(appContext).isConnected());

        // get profile id from DirectoryManager
        DirectoryManager directoryManager = DirectoryManager.getInstance(context);
        // Default for retries in validateResources and the 403 branch, and for the profile id in
        // confirm records.
        profileId = directoryManager.getProfileID();
        // Register to handle connectivity event
        registerConnectivityListener();
        // Register to get location information
        registerLocationListener();

        // Supplies the update job whose URL startUpdate and handleHttpResponse use, and answers
        // doUpdateImmediate.
        updateJobManager = new CncUpdateManager(context);

        // Fetch the ACA Key
        acaKey = context.getResources().getString(AppStrings.aca_key_value);
    }

    /**
     * Accepted only in IDLE or UPDATE_PENDING, where it returns STATUS_PROVISION_IN_PROGRESS after
     * sending one request; any other state returns STATUS_NOT_POSSIBLE. viaWebLogin picks between
     * posting id and pin to the activation login URL, which expects REQUEST_AUTHORIZED, and a
     * plain profile finder query, which expects JOB_REQUEST_SUCCESS. doProvision passes its test
     * argument as viaWebLogin, while validateResources and the 403 branch pass true to retry
     * through the web login.
     */
    private ProvisionStatus startActivation(String id, String pin, boolean viaWebLogin) {
        // Same monitor as the public entry points and ProvisionHttpClient's callback, so a
        // callback that calls back into this method is serialized with new requests.
        synchronized (this) {
            ActivationTransaction.i("SMC.ProvisionManager", "activate: entering with state: " + stateMachine.getState());

            // Fetch the device location
            registerLocationRequest();

            // Check for device-activate Job Instance
            DeviceActivateJob lookUpJob = lookupActivationJob();

            switch (stateMachine.getState()) {
                case IDLE:
                case UPDATE_PENDING:
                    // Kept so that validateResources and the 403 branch can tell a web-login
                    // attempt apart and do not retry the web login a second time.
                    viaWebActivation = viaWebLogin;
                    if (viaWebActivation) {

                        // Example: id " abc " with pin "1 2" gives "profileid=abc.V0&pin=1+2",
                        // because the id is trimmed, suffixed and URL-encoded, and URLEncoder
                        // turns a space into '+'.
                        String postContent = buildPinQuery(id, ".V0", pin);
                        String activationLoginURL;
                        if (lookUpJob != null)
                            activationLoginURL = lookUpJob.getActivationLoginUrl();
                        else
                            activationLoginURL = ServiceConfigManager.getInstance(appContext).getActivationLoginUrl();

                        // Both states are set before sending, so a concurrent doProvision sees the
                        // machine as busy, and the reply finds provisionState already at
                        // REQUEST_AUTHORIZED.
                        stateMachine.setState(ProfileState.PROVISION_ACTIVE);
                        provisionState = ProvisionState.REQUEST_AUTHORIZED;
                        ProvisionHttpClient httpClient = new ProvisionHttpClient(AppConstants.logTag);
                        // Add the ACA Key header
                        httpClient.getHttpClient().setHeader("X-OM-ACA-Key", acaKey);
                        // Starts the login with no old cookies; the Set-Cookie header of the reply
                        // is later copied onto the profile request URL in handleHttpResponse.
                        httpClient.getHttpClient().clearCookies();
                        // Method code 1 with the pin query as the body. The reply is handled in
                        // ProvisionHttpClient.httpInterfaceCallback.
                        httpClient.sendHttpRequest(activationLoginURL, 1, postContent);
                    } else {
                        String configVersion = appContext.getString(AppStrings.ipass_configuration_version);
                        String activationJobURL;
                        if (lookUpJob != null)
                            activationJobURL = lookUpJob.getProfileFinderUrl();
                        else
                            activationJobURL = ServiceConfigManager.getInstance(appContext).getProfileFinderUrl();
                        // A '?' is appended, so the base finder URL must not carry a query of its
                        // own. Example: id " a b " becomes "profileid=a+b" after trim and
                        // encoding, followed by acceptszip=true and the configuration version.
                        activationJobURL += "?targetplatform=Android" + "&targetclass=" + appContext.getString(AppStrings.target_class) + "&profileid="
                                + URLEncoder.encode(id.trim()) + "&acceptszip=true" + "&cv=" + configVersion;

                        stateMachine.setState(ProfileState.PROVISION_ACTIVE);
                        provisionState = ProvisionState.JOB_REQUEST_SUCCESS;
                        ProvisionHttpClient httpClient = new ProvisionHttpClient(AppConstants.logTag);
                        httpClient.getHttpClient().setHeader("X-OM-ACA-Key", acaKey);
                        // Method code 0 with no body; a 200 reply is expected to carry the update
                        // response.
                        httpClient.sendHttpRequest(activationJobURL, 0, null);
                    }
                    return ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                default:
                    return ProvisionStatus.STATUS_NOT_POSSIBLE;
            }
        }
    }

    /**
     * Works only when the activated state is 2; otherwise it returns NONE without touching the
     * state machine. auto marks the update as owed, so it is kept pending across failures or
     * offline periods until a job finishes and the machine reaches IDLE.
     */
    private ProvisionStatus startUpdate(boolean auto) {
        synchronized (this) {
            int state = ActivationState.getInstance(appContext).getAppActivatedState();

            if (state == 2) {
                // Clears parameters left from a doProvision call so processDownloadedData does not
                // apply them again during an update.
                provisionParams = null;
                ActivationTransaction.i("SMC.ProvisionManager", "checkForUpdate: entering with state: " + stateMachine.getState());

                switch (stateMachine.getState()) {
                    case IDLE:
                    case UPDATE_PENDING:
                        restartOnDone = false;
                        updateMode = true;
                        viaWebActivation = false;
                        // In UPDATE_PENDING an owed update stays owed even for a manual request.
                        // Example: flag true with auto false gives true; in IDLE the flag simply
                        // becomes auto.
                        if (stateMachine.getState() != ProfileState.IDLE) {
                            auto = auto || stateMachine.isUpdateAvailable();
                        }
                        stateMachine.setUpdateAvailable(auto);
                        DirectoryManager directoryManager = DirectoryManager.getInstance(appContext);
                        ActivationState activationState = ActivationState.getInstance(appContext);
                        ProvisionHttpClient httpClient = new ProvisionHttpClient(AppConstants.logTag);

                        httpClient.getHttpClient().clearCookies();
                        String configVersion = appContext.getString(AppStrings.ipass_configuration_version);
                        String updateUrl = "";
                        // Only ProfileUpdateJob and DirectoryUpdateJob give a base URL. Any other
                        // job leaves the URL empty and returns STATUS_NOT_POSSIBLE, with the flag
                        // already updated and the state unchanged.
                        Job updateJObj = updateJobManager.getUpdateJob();

                        if (updateJObj instanceof ProfileUpdateJob)
                            updateUrl = ((ProfileUpdateJob) updateJObj).getUpdateUrl(appContext);
                        else if (updateJObj instanceof DirectoryUpdateJob)
                            updateUrl = ((DirectoryUpdateJob) updateJObj).getUpdateUrl(appContext);

                        if (!StringUtils.isNullOrEmpty(updateUrl)) {
                            // The directory manager adds the client id to the job URL, and the zip
                            // and configuration-version parameters follow.
                            updateUrl = directoryManager.getUpdateUrl(updateUrl, activationState.getClientID(), provisionCallback) + "&acceptszip=true"
                                    + "&cv=" + configVersion;
                            ActivationTransaction.i("SMC.ProvisionManager", "sendHttpRequest to download profile");
                            stateMachine.setState(ProfileState.UPDATE_ACTIVE);
                            httpClient.sendHttpRequest(updateUrl, 0, null);
                            setState(ProvisionState.JOB_REQUEST_SUCCESS);
                            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                        } else {
                            return ProvisionStatus.STATUS_NOT_POSSIBLE;
                        }
                    // A provision in progress is reported as an update in progress; nothing is
                    // queued.
                    case PROVISION_ACTIVE:
                        return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                    case UPDATE_ACTIVE:
                        ActivationTransaction.i("SMC.ProvisionManager", "An update is already in progress");
                        // Keeps an owed update owed once the running one ends, unless that end
                        // passes through IDLE, which clears the flag.
                        stateMachine.setUpdateAvailable(auto || stateMachine.isUpdateAvailable() ? true : false);
                        return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                    case OFFLINE:
                        // Offline, an automatic request only sets the flag, so reconnecting moves
                        // the machine to UPDATE_PENDING. It is reported as in progress although
                        // nothing was sent.
                        if (auto) {
                            stateMachine.setUpdateAvailable(true);
                            if (stateMachine.getState() == ProfileState.IDLE)
                                stateMachine.setState(ProfileState.UPDATE_PENDING);
                            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;
                        } else {
                            return ProvisionStatus.STATUS_NOT_POSSIBLE;
                        }
                    default:
                        return ProvisionStatus.STATUS_NOT_POSSIBLE;
                }
            } else {
                ActivationTransaction.v("SMC.ProvisionManager", "Updates not allowed in default mode");
                return ProvisionStatus.NONE;
            }
        }
    }

    /**
     * Example: "P1" and "2.0" give "P1-2.0", the form loadFromBundle stores as the last bundle
     * extracted and compares against.
     */
    private String joinVersion(String id, String version) {
        return id + "-" + version;
    }

    /**
     * An empty or null id gives an empty query after logging. The pin is URL-encoded, so a null
     * pin here would fail inside URLEncoder.
     */
    private static String buildPinQuery(String profileId, String appendSuffix, String pin) {
        StringBuffer pinQuery = new StringBuffer();

        if (StringUtils.isNullOrEmpty(profileId)) {
            ActivationTransaction.e("SMC.ProvisionManager", "profile ID is empty!!");
        } else {
            String profileId_encoded = profileId.trim() + appendSuffix;
            profileId_encoded = URLEncoder.encode(profileId_encoded);
            pin = URLEncoder.encode(pin);
            pinQuery.append("profileid=" + profileId_encoded);
            pinQuery.append("&pin=" + pin);
        }

        return pinQuery.toString();
    }

    /**
     * Copies the first fhis.sqlite.zip it finds, checking the Custom, then Profile, then Bundle
     * OmClientConfig directories, into the app's databases directory. It removes the old
     * fhis.sqlite, unzips, and deletes the copied archive. It holds FhisDataStore.lock and closes
     * the store first, so no open handle reads the file while it is replaced.
     */
    private static void loadFhisDbConfig(Context context, DirectoryManager directoryManager) {
        synchronized (FhisDataStore.lock) {
            FhisDataStore.getInstance(appContext).close();
            ArrayList<String> rootDirs = new ArrayList<String>();
            rootDirs.add(directoryManager.makeConfigPath(ConfigType.Custom, ConfigSubtype.None, ""));
            rootDirs.add(directoryManager.makeConfigPath(ConfigType.Profile, ConfigSubtype.None, ""));

            // Check for FHIS zip file present in the Custom/Profile/
            // OMClientConfig directory
            rootDirs.add(directoryManager.makeConfigPath(ConfigType.Bundle, ConfigSubtype.OmClientConfig, ""));

            for (String dir : rootDirs) {
                File fromDB;
                fromDB = new FileDirectory(dir + "fhis.sqlite.zip");
                if (!fromDB.exists())
                    continue;

                ActivationTransaction.i("SMC.ProvisionManager", fromDB, " exists");
                String prefixDataBaseDir = context.getApplicationInfo().dataDir + "/databases/";
                // Copy the .zip file to the databases directory
                FileDirectory toZip = new FileDirectory(prefixDataBaseDir + "fhis.sqlite.zip");
                // A leftover archive from an earlier run is removed so the copy starts from an
                // empty target.
                if (toZip.exists()) {
                    toZip.delete();
                }
                try {
                    toZip.copyFile(fromDB);
                } catch (Exception ex) {
                    // A failed copy is only logged; the old database is still deleted and the
                    // unzip is still attempted below.
                    ActivationTransaction.e("SMC.ProvisionManager", "Exception", ex.getMessage());
                }
                // Delete .sqlite file to allow re-creation of the file.
                File toSq3 = new File(prefixDataBaseDir, "fhis.sqlite");
                // Removing the old database first makes the unzip produce a fresh file instead of
                // meeting an existing one.
                if (toSq3.exists()) {
                    toSq3.delete();
                }
                ZipUtils.unzip(toZip.toString(), prefixDataBaseDir); // extracts
                                                                     // fhis.sqlite
                                                                     // to
                                                                     // /databases
                if (toZip.exists()) {
                    toZip.delete();
                }
                ActivationTransaction.d("SMC.ProvisionManager", "Done loadFHISDBConfig()");
                // Stops after the first directory that has the archive, which makes the list order
                // a priority order.
                break; // do once
            }
        }
    }

    /**
     * Extracts GlobalNotifications.zip, if present, into the same Profile configuration directory
     * it was found in; a missing archive is a silent no-op.
     */
    private void unzipGlobalNotifications(DirectoryManager directoryManager) {
        String gNotificationsFileSrcDir = directoryManager.makeConfigPath(DirectoryManager.ConfigType.Profile, DirectoryManager.ConfigSubtype.None, "");
        String gNotificationsFullPath = gNotificationsFileSrcDir + "GlobalNotifications.zip";

        // check for file
        File notificationZipFile = new File(gNotificationsFullPath);
        if (notificationZipFile.exists()) {
            ActivationTransaction.i("SMC.ProvisionManager", "Unzipping " + gNotificationsFullPath);
            ZipUtils.unzip(gNotificationsFullPath, gNotificationsFileSrcDir);
        }
    }

    // Unzips the omconfig and partnerconfig archives found in the profile
    // update directory
    private void unzipPartnerConfigs(DirectoryManager directoryManager, String profileUpdateDir) {
        // Maps each archive path to the folder it is extracted into, beside the archive in the
        // profile update directory.
        Map<String, String> unzipFilePath = new HashMap<String, String>();
        String oem_configData = profileUpdateDir + File.separator + "omconfig.zip";
        String partner_configData = profileUpdateDir + File.separator + "partnerconfig.zip";
        unzipFilePath.put(partner_configData, profileUpdateDir + File.separator + "partnerconfig");
        unzipFilePath.put(oem_configData, profileUpdateDir + File.separator + "omconfig");
        // omconfig.zip is handled first, and partner files are migrated right after it is
        // extracted, before partnerconfig.zip is unzipped.
        for (String fileName : new String[] {
                oem_configData, partner_configData
        }) {
            File partnerConfigFile = new FileDirectory(fileName);
            if (partnerConfigFile.exists()) {
                ZipUtils.unzip(fileName, unzipFilePath.get(fileName));

                // migrate the partner files after extracting omconfig
                if (fileName.equals(oem_configData)) {
                    PartnerFileMigrator.migratePartnerFiles(directoryManager, ConfigType.Custom, provisionCallback);
                }
            }
        }
    }

    /**
     * Handles a 200 reply. After an authorized web login it builds the profile request URL, copies
     * the login cookie onto it and sends it on the same client, then expects JOB_REQUEST_SUCCESS.
     * A JOB_REQUEST_SUCCESS reply is validated and the download started. Any other state ends the
     * job at IDLE and reports the current state and result again.
     */
    private void handleHttpResponse(HttpRequestSender client, ProvisionState state) {
        if (provisionState != state) {
            ActivationTransaction.e("SMC.ProvisionManager", "State mismatch! Discarding state: " + state.toString());
            return;
        }

        String responseData;
        responseData = client.getResponseData();

        switch (state) {
            case REQUEST_AUTHORIZED: {
                DirectoryManager directoryManager = DirectoryManager.getInstance(appContext);
                ActivationState activationState = ActivationState.getInstance(appContext);
                String updateUrl = "";
                String configVersion = appContext.getString(AppStrings.ipass_configuration_version);

                // Use the URL based on Update or Activation
                if (updateMode) {
                    // Get the Job Object
                    Job job = updateJobManager.getUpdateJob();

                    if (job instanceof DirectoryUpdateJob)
                        updateUrl = ((DirectoryUpdateJob) job).getUpdateUrl(appContext);
                    else if (job instanceof ProfileUpdateJob)
                        updateUrl = ((ProfileUpdateJob) job).getUpdateUrl(appContext);

                    updateUrl = directoryManager.getUpdateUrl(updateUrl, activationState.getClientID(), provisionCallback);
                } else {
                    DeviceActivateJob lookUpJob = lookupActivationJob();

                    if (lookUpJob != null)
                        updateUrl = lookUpJob.getActivationUpdateUrl();
                    else
                        updateUrl = ServiceConfigManager.getInstance(appContext).getActivationUpdateUrl();

                    updateUrl += "?id=" + URLEncoder.encode(activationState.getClientID()) + "&profileid=" + URLEncoder.encode(profileId + ".V0") + "&test="
                            + (testMode ? "true" : "false");
                }

                // append the acceptszip and cv parameters
                updateUrl += "&acceptszip=true" + "&cv=" + configVersion;

                try {

                    // Binds the login reply's Set-Cookie value to the profile request URL in the
                    // WebView cookie store. Any exception here is reported as INVALID_PIN and ends
                    // the job at IDLE.
                    CookieSyncManager.createInstance(appContext).sync();
                    CookieManager.getInstance().setCookie(
                            updateUrl,
                            // pass cookie name and value here
                            client.getResponseHeader("Set-Cookie"));

                } catch (Exception e) {
                    ActivationTransaction.e("SMC.ProvisionManager", "Exception occured :" + e.getMessage());

                    stateMachine.setState(ProfileState.IDLE);
                    sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                    return;
                }

                ActivationTransaction.i("SMC.ProvisionManager", "sendHttpRequest to download profile");
                // Add the ACA Key header
                client.setHeader("X-OM-ACA-Key", acaKey);
                client.sendHttpRequest(updateUrl, 0, null);
                // Set after sending; the reply is matched against this value in
                // httpInterfaceCallback.
                setState(ProvisionState.JOB_REQUEST_SUCCESS);
            }
                break;
            case JOB_REQUEST_SUCCESS:
                // ensure that we got the valid configuration necessary for the
                // specified platform
                if (validateResources(responseData)) {
                    ActivationTransaction.i("SMC.ProvisionManager", "Resources found");
                    startDownloadThread();
                }
                break;
            default:
                // Ends the job at IDLE and re-broadcasts whatever state and result were last
                // recorded.
                ActivationTransaction.e("SMC.ProvisionManager", String.format("unknown detailed state %s", state.toString()));
                stateMachine.setState(ProfileState.IDLE);
                sendProvisionIntent(provisionState, provisionResult);
                break;
        }
    }

    /**
     * Changes only the HTTP step marker, not the ProvisionStateMachine.
     */
    private void setState(ProvisionState state) {
        provisionState = state;
    }

    /**
     * Online without a client id: asks the dialer id server (its URL comes with the service
     * configuration) for one, unless a request is already out. SdkStore stores the answer.
     */
    private void retrieveClientId() {
        SdkStore sdkStore = SdkStore.getInstance(appContext);
        String dialerIdUrl = ServiceConfigManager.getInstance(appContext).getDialerIdUrl();
        // Asks only when no valid client id is stored, no request has started and a dialer id URL
        // is configured; the RETRIEVING_CLIENT_ID state is set before the request so a second
        // ONLINE event does not send another.
        if (sdkStore.getValidClientId() == null && sdkStore.getState() == SdkStore.DialerState.INIT && !StringUtils.isNullOrEmpty(dialerIdUrl)) {
            sdkStore.setState(SdkStore.DialerState.RETRIEVING_CLIENT_ID);
            new DialerIdRetriever(AppConstants.logTag, "text/plain", acaKey).getDialerId(dialerIdUrl, 0, sdkStore);
        }
    }

    /**
     * ONLINE brings the machine back from OFFLINE and may start a client id request; DISCONNECTED
     * puts it OFFLINE; other connection states change nothing.
     */
    private void onConnectivityEvent(OMConnectivityEvent d) {

        if (d != null) {
            ConnectionState cnState = d.getConnectionState();

            switch (cnState) {
                case ONLINE:
                    stateMachine.onConnectivityStateChange(true);
                    retrieveClientId();
                    break;
                case DISCONNECTED:
                    stateMachine.onConnectivityStateChange(false);
                    break;
                default:
                    break;
            }

        }

        ActivationTransaction.i("SMC.ProvisionManager", "Status:", d.getConnectionState(), ", Network Type:", d.getNetworkType(), ", State: ",
                stateMachine.getState());
    }

    /**
     * Lists only the direct entries of src that the StaleFileFilter, built with dest, accepts, and
     * deletes each one. java.io.File.delete does not remove a non-empty directory, and a null
     * listing (src missing) does nothing.
     */
    private void deleteStaleFiles(File src, File dest) {
        FilenameFilter filter = new StaleFileFilter(this, dest);
        // We only want to list and delete files and folders present in the
        // directory.
        String[] list = src.list(filter);
        if (list != null) {
            for (String name : list) {
                File file = new File(src, name);
                if (file.exists())
                    file.delete();
            }
        }
    }

    /**
     * Skipped in update mode; any exception from the logger is caught and logged so it cannot
     * break the provisioning flow.
     */
    private void logActivationStatus(String status) {
        try {
            if (!updateMode) {
                ActivationTransaction.collectLog(status);
            }

        } catch (Exception ex) {
            ActivationTransaction.e("SMC.ProvisionManager", ex.getMessage());
        }
    }

    /**
     * Returns at once in update mode, so updates send no confirm record. The NAI is built through
     * NaiBuilder only when both domain and user name are set; otherwise the raw user name is sent.
     * Example: failures pass version "0.000" with status "NotActivated", and SwapDbTask passes the
     * installed profile version with "Activated".
     */
    private void sendActivationConfirm(String profileId, String version, String pin, String email, String status) {
        if (updateMode)
            return;
        String targetClass = appContext.getString(AppStrings.target_class);
        String name = appContext.getString(AppStrings.entity_name);
        String internalVersion = appContext.getString(AppStrings.ipass_internal_version_number);

        String guid = DeviceUtils.getSecuredDeviceId(appContext);
        String companyId = DirectoryManager.getInstance(appContext).getCompanyID();
        String authFormat = DirectoryManager.getInstance(appContext).getAccounts().getAuthFormat();
        ActiveProfileManager activeProfileManager = ActiveProfileManager.getInstance(appContext);

        NaiBuilder naiBuilder = new NaiBuilder();
        naiBuilder.setAuthFormat(authFormat);
        naiBuilder.setUserName(activeProfileManager.getUserName());
        naiBuilder.setCustomerPrefix(activeProfileManager.getPrefix());

        String userName = activeProfileManager.getUserName();

        if (!StringUtils.isNullOrEmpty(activeProfileManager.getDomain()) && !StringUtils.isNullOrEmpty(userName)) {
            naiBuilder.setDomain(activeProfileManager.getDomain());
            userName = naiBuilder.naiString(DirectoryManager.getInstance(appContext));
        }

        ActivationRecord ar = new ActivationRecord();

        ar.setAttribute("bundleClass", targetClass);
        ar.setAttribute("name", name);
        ar.setAttribute("platform", "Android");
        ar.setAttribute("version", internalVersion);
        ar.setAttribute("profileId", profileId);
        ar.setAttribute("profileVersion", version);
        ar.setAttribute("pin", pin);
        ar.setAttribute("companyId", companyId);
        ar.setAttribute("email", email);
        ar.setAttribute("guid", guid);
        ar.setAttribute("nai", userName);
        ar.setAttribute("status", status);
        ar.setAttribute("lat", latitude);
        ar.setAttribute("lng", longitude);

        ar.sendActivationConfirmRecord(appContext, activationSource);

    }

    /**
     * With external true the ActivateTask runs at once on the caller's thread (SwapDbTask is
     * already on the handler); with false it is posted. The pin is stored only for a fresh
     * activation, and a pending certificate install is reported as its own event after that.
     */
    private void onProvisionSuccess(boolean update, boolean external) {

        taskHandler.recordActivationEvent(update, external);

        // Only store the pin for a fresh activation
        if (!update && !updateMode) {
            ActiveProfileManager.getInstance(appContext).setPin(pin);
        }

        if (CertificateKeyReader.needToInstallCerts()) {
            sendProvisionIntent(ProvisionState.CERTIFICATE_INSTALL_PENDING, ProvisionResult.SUCCESS);
            ActivationTransaction.i("SMC.ProvisionManager", "certificates are pending to be installed");
        }
    }

    /**
     * Returns the text from the first "<UpdateResponse>" through the first "</UpdateResponse>",
     * end tag included. Example: "x<UpdateResponse>a</UpdateResponse>y" gives
     * "<UpdateResponse>a</UpdateResponse>". Empty input or a missing tag throws
     * IllegalStateException.
     */
    private String extractUpdateResponse(String data) {
        String launchData = "";

        if (StringUtils.isNullOrEmpty(data)) {
            throw new IllegalStateException("resources cannot be empty");
        }

        int startIndex = data.indexOf("<UpdateResponse>");
        int endIndex = data.indexOf("</UpdateResponse>");

        if (startIndex == -1 || endIndex == -1) {
            throw new IllegalStateException("resource data corrupt");
        }

        endIndex += "</UpdateResponse>".length();
        launchData = data.substring(startIndex, endIndex);

        if (StringUtils.isNullOrEmpty(launchData))
            throw new IllegalStateException("no resource found");

        return launchData;
    }

    /**
     * The FHIS2 archive is handled before the FHIS one; any exception is logged and swallowed, so
     * processDownloadedData goes on to swap the configuration.
     */
    private static void loadFhisConfigs(Context context, DirectoryManager directoryManager) {
        try {
            // extract the FHIS2 database
            extractFHIS2DB(context, directoryManager);

            // extract the FHIS database
            loadFhisDbConfig(appContext, directoryManager);
        } catch (Exception e) {
            ActivationTransaction.e("SMC.ProvisionManager", e.getMessage());
        }
    }

    /**
     * For the OmConfig and PartnerConfig subtypes, the Custom directory of the given instance (the
     * update instance when called from applyUpdatedProfile) is the reference and the Bundle
     * directory of the installed instance is the target. A present Custom directory leads to a
     * stale-file pass; a missing one removes the Bundle directory.
     */
    private void synchronizeConfigs(DirectoryManager fromDirectory) {
        ConfigSubtype[] types = {
                ConfigSubtype.OmConfig, ConfigSubtype.PartnerConfig
        };

        for (ConfigSubtype type : types) {
            DirectoryManager directoryManager = DirectoryManager.getInstance(appContext);
            String toDirpath = directoryManager.makeConfigPath(ConfigType.Bundle, type, "");
            File toDir = new FileDirectory(toDirpath);

            // remove files from the bundle config that are no longer in the
            // custom config
            String fromDirPath = fromDirectory.makeConfigPath(ConfigType.Custom, type, "");
            File fromDir = new FileDirectory(fromDirPath);
            if (fromDir.exists()) {
                deleteStaleFiles(toDir, fromDir);
                ActivationTransaction.i("SMC.ProvisionManager", "Synchronize files src=", fromDir, ", Dest=", toDir);
            } else if (toDir.exists()) {
                toDir.delete();
                ActivationTransaction.i("SMC.ProvisionManager", "Deleting " + toDir);
            }
        }
    }

    /**
     * Logs the record count and directory validity, once before and once after the database
     * transaction in processDownloadedData.
     */
    private void logConfigState(boolean before) {
        int recordCount = ProfileDatabase.getInstance(appContext).getRecordCount();
        boolean validConfig = DirectoryManager.getInstance(appContext).isValid();
        String config = "Valid config ";
        config += before ? "before" : "after";
        config += " upgrade: ";
        config += Boolean.toString(validConfig);
        ActivationTransaction.i("SMC.ProvisionManager", config + ", record count = ", recordCount);
    }

    /**
     * Runs only when the downloaded bundle has a profile. Exceptions are logged so
     * onDownloadStatusNotify still loads and validates the configuration.
     */
    private void applyUpdatedProfile(DirectoryManager directoryManager) {
        try {
            if (resourceBundle.hasProfile()) {
                String profileUpdateDir = getProfileCustomDir().getPath();
                unzipPartnerConfigs(directoryManager, profileUpdateDir);

                synchronizeConfigs(directoryManager);
            }

        } catch (Exception ex) {
            ActivationTransaction.e("SMC.ProvisionManager", "Exception: ", ex.getMessage());
        }
    }

    /**
     * Broadcasts a success OMActivationEvent with the activation type and update flag. For
     * AUTO_ASSIGNED credentials it also broadcasts an ACA success event carrying the device id and
     * the installed profile and company ids. Exceptions are only logged.
     */
    private void broadcastActivationSuccess(boolean update) {
        try {
            ActivationTransaction.i("SMC.ProvisionManager", "onActivationSuccess");
            OMActivationEvent activationEvent = new OMActivationEvent(activationType, true, update);
            EventBus.getInstance().broadcast(activationEvent);

            if (ActiveProfileManager.getInstance(appContext).getCredType() == CredentialType.AUTO_ASSIGNED) {
                AcaRequest request = new AcaRequest();
                request.payload.setGuid(DeviceUtils.getSecuredDeviceId(appContext));
                DirectoryManager directoryManager = DirectoryManager.getInstance(appContext);
                request.payload.setProfileid(directoryManager.getProfileID());
                request.payload.setCustomerid(directoryManager.getCompanyID());
                OMAcaStateChangeEvent acaEvent = new OMAcaStateChangeEvent(OMAcaStateChangeEvent.AcaStateType.aca_success, request,
                        CredentialType.AUTO_ASSIGNED);
                EventBus.getInstance().broadcast(acaEvent);
            }
        } catch (Exception ex) {
            ActivationTransaction.e("SMC.ProvisionManager", "onActivationEvent failed to send event " + ex);
        }
    }

    /**
     * Parses newConfig into resourceBundle. An invalid bundle with an owed update returns false as
     * FAILED in UPDATE_PENDING; an invalid bundle without one falls through to the resource count
     * check. An empty resource list ends at IDLE and reports PROFILE_UP_TO_DATE in update mode,
     * retries through the web login after a finder request, or reports INVALID_PROFILE_MODE after
     * a web login.
     */
    private boolean validateResources(String newConfig) {
        resourceBundle = new ProfileResources("", newConfig);
        if (!resourceBundle.isValid()) {
            ActivationTransaction.e("SMC.ProvisionManager", "DOWNLOAD_FAILED");
            if (stateMachine.isUpdateAvailable()) {
                stateMachine.setState(ProfileState.UPDATE_PENDING);
                sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.FAILED);
                return false;
            }
        }

        if (resourceBundle.getResourceList().size() == 0) {
            // No new resources set latest update timestamp
            ActivationState.getInstance(appContext).setLastUpdate(System.currentTimeMillis());
            // IDLE is set before the retry below, because startActivation accepts only IDLE or
            // UPDATE_PENDING.
            stateMachine.setState(ProfileState.IDLE);
            if (updateMode) {
                ActivationTransaction.i("SMC.ProvisionManager", "PROFILE_UP_TO_DATE");
                sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.PROFILE_UP_TO_DATE);
            } else if (!viaWebActivation) {
                ActivationTransaction.i("SMC.ProvisionManager", "NO_RESOURCES");
                // retry the activation through the web login
                startActivation(profileId, pin, true);
            } else {
                ActivationTransaction.i("SMC.ProvisionManager", "INVALID_MODE");
                sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.INVALID_PROFILE_MODE);
            }
            return false;
        }

        return true;
    }

    /**
     * Synchronized on the manager itself, like the entry points, so two callers cannot both see a
     * dead thread and start two downloads.
     */
    private synchronized void startDownloadThread() {
        if (downloadThread == null || !(downloadThread.isAlive())) {
            downloadThread = new NamedThread(downloadTask, "OM.ProvisionMgr.downloadThread");
            downloadThread.start();
        }
    }

    /**
     * Example: a profile update directory ".../app_Profile_update" gives
     * ".../app_Profile_update/Custom", where downloaded custom files and certificates are
     * expected.
     */
    private File getProfileCustomDir() {
        String customDir = getProfileUpdateDir().getAbsolutePath().concat("/").concat("Custom");
        return new File(customDir);
    }

    /**
     * Extracts the FHIS2 database archive into the app's databases directory.
     * Synchronized in case called from multiple threads.
     */
    public static void extractFHIS2DB(Context context, DirectoryManager directoryManager) {
        // The database is closed under its own lock before its file is deleted and replaced.
        synchronized (FhisDatabase.lock) {
            FhisDatabase.getInstance(appContext).close();
            ArrayList<String> rootDirs = new ArrayList<String>();
            rootDirs.add(directoryManager.makeConfigPath(ConfigType.Profile, ConfigSubtype.None, ""));
            // Check for FHIS21 zip file present in the Profile and
            // OMClientConfig directories
            rootDirs.add(directoryManager.makeConfigPath(ConfigType.Bundle, ConfigSubtype.OmClientConfig, ""));

            // Only the first directory holding fhis21.sqlite.zip is used, so the Profile copy wins
            // over the Bundle OmClientConfig copy.
            for (String dir : rootDirs) {
                File fromDB;
                fromDB = new FileDirectory(dir + "fhis21.sqlite.zip");

                if (!fromDB.exists())
                    continue;

                ActivationTransaction.i("SMC.ProvisionManager", "FHIS2 file ", fromDB, " exists");
                String prefixDataBaseDir = context.getApplicationInfo().dataDir + "/databases/";
                // Copy the .zip file to the databases directory
                FileDirectory toZip = new FileDirectory(prefixDataBaseDir + "fhis21.sqlite.zip");
                if (toZip.exists()) {
                    toZip.delete();
                }
                try {
                    toZip.copyFile(fromDB);
                } catch (Exception ex) {
                    ActivationTransaction.e("SMC.ProvisionManager", "Exception", ex.getMessage());
                }

                // Delete .sqlite file to allow re-creation of the file.
                File toSq3 = new File(prefixDataBaseDir, "fhis21.sqlite");
                if (toSq3.exists()) {
                    toSq3.delete();
                }
                ZipUtils.unzip(toZip.toString(), prefixDataBaseDir); // extracts
                                                                     // fhis21.sqlite
                                                                     // to
                                                                     // /databases
                if (toZip.exists()) {
                    toZip.delete();
                }
                ActivationTransaction.d("SMC.ProvisionManager", "Done loadFHIS2DBConfig()");
                break; // do once
            }
        }
    }

    // Looks up the device-activate job, null if there is none
    private DeviceActivateJob lookupActivationJob() {
        JobLookUpResult jobResult = CncMediator.getInstance(appContext).performJobLookUp("device-activate", false);
        DeviceActivateJob lookUpJob = null;

        if (jobResult.getLookUpJob() != null)
            lookUpJob = (DeviceActivateJob) jobResult.getLookUpJob();

        return lookUpJob;
    }

    /**
     * Logs FAIL outside update mode. The failure event is broadcast only while the activated state
     * is 0 or 1, and its third argument carries whether bundle loading has started. Exceptions are
     * only logged.
     */
    private void onProvisionFailed() {
        try {
            ActivationTransaction.i("SMC.ProvisionManager", "onProvisionFailed");
            logActivationStatus("FAIL");
            boolean partnerBundleActivation = getBundleState() != BundleState.NONE;
            int deviceState = ActivationState.getInstance(appContext).getAppActivatedState();

            if (deviceState == 0 || deviceState == 1) {

                OMActivationEvent activationEvent = new OMActivationEvent(activationType, false, partnerBundleActivation);
                EventBus.getInstance().broadcast(activationEvent);

            }

        } catch (Exception ex) {
            ActivationTransaction.e("SMC.ProvisionManager", "onActivationEvent failed to send event " + ex);
        }
    }

    /**
     * Singleton - we don't want more than one instance of ProvisionManager in
     * the app.
     * 
     * @param context
     *            Context object in which provisioning is requested
     * @return singleton object of ProvisionManager
     */
    public static synchronized ProvisionManager getInstance(Context context) {
        // The first caller's context is kept; later calls ignore their context argument.
        if (instance == null) {
            ActivationTransaction.i("SMC.ProvisionManager", "new instance");
            instance = new ProvisionManager(context);
        }
        return instance;
    }

    /**
     * @return Directory where ProfileUpdate associated resource data will be
     *         downloaded
     */
    public static File getProfileUpdateDir() {
        // Context.getDir creates the private directory if it is missing; appContext must already
        // be set by getInstance.
        return appContext.getDir("Profile_update", 0);
    }

    /**
     * Register for listening to connectivity state changes
     * 
     * @return true once the listener is registered
     */
    private boolean registerConnectivityListener() {
        ActivationTransaction.i("SMC.ProvisionManager", "register BCR");

        // The flag keeps repeat calls from subscribing a second listener; the method returns true
        // whether or not it subscribed.
        if (connectivityRegistered) {
            return connectivityRegistered;
        }
        EventBus.getInstance().subscribe(OMConnectivityEvent.class, new ConnectivityListener());
        connectivityRegistered = true;
        return connectivityRegistered;
    }

    /**
     * Set the state back to None.
     */
    final void resetState() {
        // Only the HTTP step and last result are reset; the ProvisionStateMachine is left as it
        // is.
        provisionState = ProvisionState.NONE;
        provisionResult = ProvisionResult.NONE;
    }

    private void saveActivationData() {
        ActivationDataSaver saver = new ActivationDataSaver(appContext);
        // The field is cleared after saving, so the wizard's data is persisted once.
        saver.save(activationData);
        activationData = null;
    }

    /*
     * Classes used internally to implement the provisioning functions
     */

    private class ProvisionHandler extends Handler {

        private class DeactivateTask implements Runnable {

            /**
             * Set by the one-argument constructor only; it picks the SDK-only preference clearing
             * and the handleDeactivated callback.
             */
            private boolean deactivateSDK;
            private boolean deactivateSDKAndApp;
            private Intent restartIntent;
            private boolean restartApp;

            /**
             * Exactly one of the two flags is set, and no restart is requested.
             */
            DeactivateTask(boolean sdkOnly) {
                if (sdkOnly) {
                    deactivateSDK = true;
                } else
                    deactivateSDKAndApp = true;

            }

            /**
             * deactivateSDK stays false here, so run clears all preferences and does not call
             * handleDeactivated; deactivateSDKAndApp only controls handleProvisionDeactivated.
             */
            DeactivateTask(boolean deactivateSDKAndApp, boolean restartApp, Intent restart) {
                this.deactivateSDKAndApp = deactivateSDKAndApp;
                this.restartApp = restartApp;
                this.restartIntent = restart;
            }

            /**
             * Exceptions are logged so the remaining deactivation steps still run.
             */
            private void clearNetworkCaches() {
                try {
                    ActivationTransaction.i("SMC.ProvisionManager", "clearing network records/cache");
                    ProfileDatabase.getInstance(appContext).handleDeactivation();
                    DirectoryIconProvider.getInstance(appContext).clearCache();
                } catch (Exception ex) {
                    ActivationTransaction.e("SMC.ProvisionManager", "clearNetworkStores: " + ex.getMessage());
                }
            }

            /**
             * sdkOnly clears just the SDK part of the activation store; otherwise the activation
             * store and the active profile are cleared. The steps after that run in both cases and
             * leave the activated state at 0.
             */
            private void clearPreferences(boolean sdkOnly) {
                ActivationTransaction.i("SMC.ProvisionManager", "clearing preferences");

                if (sdkOnly)
                    activationStore.clearSdkPrefs();
                else {
                    activationStore.clearPrefs();
                    ActiveProfileManager.getInstance(appContext).clearPrefs();
                }

                // Clear the Preference Store Singleton
                CncPrefs.getInstance(appContext).clearPref();

                // While deactivating clear Service Config store
                ServiceConfigManager.getInstance(appContext).clearStore();

                // Clear Exclusive Network and ReferrerToken Prefs
                activationStore.cleanExclusiveNetwork();
                activationStore.cleanReferrerToken();
                activationStore.cleanExclusiveNetworkEx();
                activationStore.clearPreferredNetworksPref();
                activationStore.clearJsonLogPrefStore();

                // clear prefstore object
                PrefStore.getInstance(appContext).clearPrefs();
                // clear DS objects in pref store
                DsPreferences.getInstance(appContext).clearDsPref();

                // clear OAA Prefs
                OaaPrefs.clearOAAPrefs(appContext);

                // Set the state to default activation mode
                activationStore.setActivatedState(0);

                // Update the Demeter device record
                DemeterManager demeterManager = DemeterManager.getInstance(appContext);
                // getInstance may return null here, so the device record update is skipped then.
                if (demeterManager != null)
                    demeterManager.updateDeviceRecord();
            }

            /**
             * Context.getDir creates each directory if missing, so a delete is attempted for all
             * three. A failure or exception is logged per directory and the loop continues.
             */
            private void deleteAppDirectories() {
                String[] directories = {
                        "Profile", "databases", "shared_prefs"
                };

                for (String dirname : directories) {
                    try {
                        File file = new FileDirectory(appContext.getDir(dirname, 0).toString());
                        if (!file.delete()) {
                            ActivationTransaction.e("SMC.ProvisionManager", String.format("failed to delete directory - %s", dirname));
                        } else {
                            ActivationTransaction.i("SMC.ProvisionManager", String.format("deleted directory - %s", dirname));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ActivationTransaction.e("SMC.ProvisionManager", String.format("Error deleting directory - %s", dirname));
                    }
                }
            }

            private void uninitializeServices() {
                ServiceLifecycle lifecycle = ServiceLifecycle.getInstance(appContext);
                lifecycle.uninitialize();

                // Only a full SDK-and-app deactivation notifies the callback through
                // handleProvisionDeactivated.
                if (deactivateSDKAndApp && provisionCallback != null) {
                    provisionCallback.handleProvisionDeactivated();
                }
            }

            @Override
            public void run() {
                ActivationTransaction.i("SMC.ProvisionManager", "deactivation - start");
                // Stops a running download before the files and databases it could write to are
                // removed.
                abortDownloadIfInProgress();

                // Resume if in suspended state before deactivating
                int deviceState = ActivationState.getInstance(appContext).getAppActivatedState();

                // A suspended device (state 3) is resumed before its caches and settings are
                // cleared.
                if (deviceState == 3)
                    DeviceCheckFactory.resume(false);

                clearNetworkCaches();

                // Clear the DB associated with Hotspot during deactivation
                if (provisionCallback != null)
                    provisionCallback.deleteHotspotDb(appContext);
                // Checked before the app directories and preferences are removed below.
                if (DirectoryManager.getInstance(appContext).isEntitlementEnabled()) {
                    EntitlementEngine.getInstance(appContext).deleteEntitlementTable();
                }
                deleteAppDirectories();

                if (deactivateSDK)
                    clearPreferences(true);
                else
                    clearPreferences(false);

                // Delete all cached network data
                NetworkCollectionManager.getInstance(appContext).deleteAllCachedData();

                uninitializeServices();
                resetState();
                // doRestart ends the process with System.exit, so with restartApp set the
                // callbacks below are reached only if that call throws.
                if (restartApp) {
                    doRestart(restartIntent, 100L);
                }

                if (provisionCallback != null) {
                    if (deactivateSDK)
                        provisionCallback.handleDeactivated();
                }
                if (deviceDeactivateCallback != null) {
                    deviceDeactivateCallback.OnDeviceDeactivate(true);
                }

                ActivationTransaction.i("SMC.ProvisionManager", "deactivation - end");
            }
        }

        private class ActivateTask implements Runnable {

            /**
             * True for the swap after an update or bundle load, false for a completed download.
             */
            private boolean update;

            ActivateTask(boolean update) {
                this.update = update;
            }

            /**
             * Does nothing to the activated state when it is already 2 or 3, but a new activation
             * of such a device (the one that ends its account migration) is still broadcast. An
             * update of the default bundle only sets state 1, with no broadcast. Other cases
             * broadcast first and then set state 2.
             */
            private void applyActivation() {

                if (activationStore.getAppActivatedState() != 2
                        && activationStore.getAppActivatedState() != 3) {
                    if (update) {
                        if (activationStore.isDefaultBundle()) {
                            activationStore.setActivatedState(1);
                            ActivationTransaction.i("SMC.ProvisionManager", "activated default profile");
                            return;
                        }
                        broadcastActivationSuccess(update);
                        activationStore.setActivatedState(2);
                    } else {
                        broadcastActivationSuccess(update);
                        activationStore.setActivatedState(2);
                        logActivationStatus("SUCCESS");
                        ActivationTransaction.i("SMC.ProvisionManager", "activated successfully");
                    }
                } else if (!update) {
                    broadcastActivationSuccess(update);
                }

                // mark the activation source as Generic when the active
                // profile differs from the installed one
                try {
                    // Runs for fresh activations only, after the activated state has been written.
                    if (!updateMode) {
                        ActiveProfileManager appMngr = ActiveProfileManager.getInstance(appContext);
                        String activeProfileId = appMngr.getProfileID();
                        if ((activeProfileId != null) && (!DirectoryManager.getInstance(appContext).getProfileID().equals(activeProfileId))) {
                            activationSource = ActivationRecord.ActivationSource.Generic;
                        }
                    }

                } catch (Exception e) {
                    ActivationTransaction.e("SMC.ProvisionManager", e.getMessage());
                }

                // Stored on every path except the default-bundle update, which returns early.
                activationStore.setActivationMode(activationType.toString());

            }

            /**
             * A non-empty token becomes the last successful activation token; the field is emptied
             * in either case.
             */
            public void saveActivationToken() {
                if (!StringUtils.isNullOrEmpty(activationToken))
                    ActivationState.getInstance(appContext).setLastSuccessfulActivationToken(activationToken);
                activationToken = "";
            }

            @Override
            public void run() {
                ActivationTransaction.i("SMC.ProvisionManager", "running ActivateEvent");

                // Wizard data and token are saved before applyActivation changes the activated
                // state.
                if (!update) {
                    saveActivationData();
                    saveActivationToken();
                }

                applyActivation();

            }
        }

        /**
         * Runs on the handler thread after processDownloadedData has posted it.
         */
        private class SwapDbTask implements Runnable {

            private boolean swapDb;
            /**
             * Passed as hasRecordHash from processDownloadedData, so it is false when the
             * blacklist records failed to load and the blacklist is then not swapped.
             */
            private boolean swapBlacklist;
            /**
             * True only for the bundle path in loadFromBundle; it makes this task record the
             * activation and return the machine to IDLE.
             */
            private boolean provisionSuccess;
            private boolean resumeHotspot;
            private DownloadCallback callback;

            SwapDbTask(boolean swapDb, boolean swapBlacklist, boolean provisionSuccess, boolean resumeHotspot, DownloadCallback callback) {
                this.swapDb = swapDb;
                this.swapBlacklist = swapBlacklist;
                this.provisionSuccess = provisionSuccess;
                this.resumeHotspot = resumeHotspot;
                this.callback = callback;
            }

            @Override
            public void run() {
                try {
                    ActivationTransaction.i("SMC.ProvisionManager", String.format("swapDbConfig: swapDb=%s", swapDb));

                    if (swapBlacklist) {
                        ActivationTransaction.i("SMC.ProvisionManager", "Swap BlacklistNetwork DB");
                        BlacklistNetworkRecords.swapInstances(appContext);
                    }

                    DirectoryManager.swapInstances(appContext);
                    DirectoryIconProvider.getInstance(appContext).clearCache();
                    provisionCallback.handleUpdate();
                    PolicyManager.getInstance().reinit();
                    activationStore.setLastUpdate(System.currentTimeMillis());

                    DirectoryManager dManager = DirectoryManager.getInstance(appContext);
                    String profile_id = dManager.getProfileID();
                    String ver = dManager.getProfileVersion();
                    sendActivationConfirm(profile_id, ver, pin, email, "Activated");

                } catch (Exception ex) {
                    ActivationTransaction.e("SMC.ProvisionManager", ex.getMessage());
                } finally {
                    if (provisionSuccess) {
                        onProvisionSuccess(true, true);
                        stateMachine.setState(ProfileState.IDLE);
                    }
                    // Resumes the hotspot only for a suspended device (state 3) and only when the
                    // caller asked for it.
                    if (ActivationState.getInstance(appContext).getAppActivatedState() == 3 && resumeHotspot) {
                        // Resume Hotspot
                        DeviceCheckFactory.resume(true);
                    }

                    // reload Smc Managers
                    loadSMCManagerData();

                    // Called after the SMC managers are reloaded, so the callback sees the new
                    // configuration.
                    if (callback != null)
                        callback.onDownloadSucess();

                    sendStatus(ProvisionState.PROVISION_COMPLETED, ProvisionResult.SUCCESS);
                    sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.SUCCESS);
                    // restartOnDone ends the process through RestartTask after the SUCCESS event
                    // has been broadcast.
                    if (restartOnDone)
                        taskHandler.restart();
                }
            }
        }

        private class RestartTask implements Runnable {
            @Override
            public void run() {
                ActivationTransaction.i("SMC.ProvisionManager", "RESTARTING...");
                // Kills the app's own process; unlike doRestart, nothing is scheduled to start it
                // again.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }

        public void deactivate(boolean sdkOnly) {
            // Only post deactivation tasks when the app is not in default mode
            int activationState = activationStore.getAppActivatedState();

            // A device in state 0 is skipped unless sdkOnly is true. Example: state 0 with sdkOnly
            // false posts nothing.
            if (activationState != 0 || sdkOnly)
                post(new DeactivateTask(sdkOnly));
        }

        public void deactivate(boolean deactivateSDKAndApp, boolean restartApp, Intent restartIntent) {
            // Only post deactivation tasks when the app is not in default mode
            int activationState = activationStore.getAppActivatedState();

            // No override here: in state 0 nothing is posted whatever the flags are.
            if (activationState != 0)
                post(new DeactivateTask(deactivateSDKAndApp, restartApp, restartIntent));
        }

        public void recordActivationEvent(boolean update, boolean execute) {
            // execute true runs the task on the calling thread, which SwapDbTask relies on since
            // it is already on the handler.
            if (execute) {
                ActivationTransaction.i("SMC.ProvisionManager", "calling ActivateEvent synchronously..");
                new ActivateTask(update).run();
                return;
            }

            ActivationTransaction.i("SMC.ProvisionManager", "calling ActivateEvent asynchronously..");
            post(new ActivateTask(update));
        }

        public void restart() {
            post(new RestartTask());
        }

        public void swapDbConfig(boolean swapDb, boolean swapBlacklist, boolean provisionSuccess, boolean resumeHotspot, DownloadCallback callback) {
            // Posted, so the swap runs on the handler thread after processDownloadedData has
            // returned and ended its database transaction.
            post(new SwapDbTask(swapDb, swapBlacklist, provisionSuccess, resumeHotspot, callback));
        }

    }

    private class LocationListener extends EventSubscriber<OMLocationEvent> {

        @Override
        public void onEvent(OMLocationEvent d) {
            // Keeps the latest coordinates as given; they go unchanged into the lat and lng
            // attributes of confirm records.
            if (d != null) {
                latitude = d.getLat();
                longitude = d.getLong();
            }
        }
    }

    private class ConnectivityListener extends EventSubscriber<OMConnectivityEvent> {

        @Override
        public void onEvent(OMConnectivityEvent d) {

            // Null events are dropped before onConnectivityEvent.
            if (d != null)
                onConnectivityEvent(d);
        }

    }

    /**
     * One instance per request chain; its callback takes the ProvisionManager monitor, so reply
     * handling never overlaps an entry point.
     */
    private class ProvisionHttpClient implements HttpCallback {

        HttpRequestSender client = null;

        public ProvisionHttpClient(String logTag) {
            client = new HttpRequestSender(this, logTag);
        }

        public HttpRequestSender getHttpClient() {
            return client;
        }

        @Override
        public void httpInterfaceCallback(HttpResponse2 response) {
            // 200 goes to handleHttpResponse with the current step. 401 and 404 end as INVALID_PIN
            // with a NotActivated confirm. 403 retries through the web login when a pin is known
            // and this was not already a web login. Negative codes become SERVER_ERROR, and any
            // other code becomes ACTIVATION_ERROR.
            synchronized (ProvisionManager.this) {
                int httpStatusCode = client.getStatusCode();
                switch (httpStatusCode) {
                    case 200:
                        handleHttpResponse(client, provisionState);
                        break;
                    case 401:
                        ActivationTransaction.i("SMC.ProvisionManager", "pin mismatch");
                        stateMachine.setState(ProfileState.IDLE);
                        sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                        sendActivationConfirm(profileId, "0.000", pin, email, "NotActivated");
                        onProvisionFailed();
                        break;
                    case 403:
                        if (!StringUtils.isNullOrEmpty(pin) && !viaWebActivation) {
                            ActivationTransaction.i("SMC.ProvisionManager", "Authorizing the request");
                            // IDLE is set first because startActivation accepts only IDLE or
                            // UPDATE_PENDING.
                            stateMachine.setState(ProfileState.IDLE);
                            startActivation(profileId, pin, true);
                        } else {
                            ActivationTransaction.i("SMC.ProvisionManager", "no pin");
                            // No new resources set latest update timestamp
                            ActivationState.getInstance(appContext).setLastUpdate(System.currentTimeMillis());
                            stateMachine.setState(ProfileState.IDLE);
                            sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                            sendActivationConfirm(profileId, "0.000", pin, email, "NotActivated");
                            onProvisionFailed();
                        }
                        break;
                    case 404:
                        ActivationTransaction.i("SMC.ProvisionManager", "not found");
                        stateMachine.setState(ProfileState.IDLE);
                        sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.INVALID_PIN);
                        sendActivationConfirm(profileId, "0.000", pin, email, "NotActivated");
                        onProvisionFailed();
                        break;
                    default:
                        ProvisionResult result = ProvisionResult.ACTIVATION_ERROR;

                        onProvisionFailed();
                        // A negative status code comes from the sender itself rather than the
                        // server, so its exception message is logged.
                        if (httpStatusCode < 0) {
                            result = ProvisionResult.SERVER_ERROR;
                            ActivationTransaction.e("SMC.ProvisionManager", "socket exception: " + client.getExceptionMessage());
                        } else
                            ActivationTransaction.e("SMC.ProvisionManager", "server error: " + client.getStatusCode());
                        // An owed update stays pending after a server failure.
                        stateMachine.setState(stateMachine.isUpdateAvailable() ? ProfileState.UPDATE_PENDING : ProfileState.IDLE);
                        sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, result);
                        break;
                }
            }
        }

        public void sendHttpRequest(String url, int method, String postData) {

            client.sendHttpRequest(url, method, postData);
        }
    }

    /*
     * Public interface
     */

    public interface DownloadCallback {
        void onDownloadFail();

        void onDownloadSucess();

    };

    public void abortDownloadIfInProgress() {
        // interrupt only asks the thread to stop and does not wait for it to end.
        if (downloadThread != null && downloadThread.isAlive()) {
            ActivationTransaction.i("SMC.ProvisionManager", "abortDownloadIfInProgress: download is in progress aborting download");
            downloadThread.interrupt();
        } else {
            ActivationTransaction.i("SMC.ProvisionManager", "abortDownloadIfInProgress: download is not in progress not doing anything");
        }
    }

    public void deactivate(boolean sdkOnly) {
        taskHandler.deactivate(sdkOnly);
    }

    /**
     * Deactivate the service.
     *
     * @param deactivateSDKAndApp
     *            Deactivate the SDK only or both SDK and calling in which it is
     *            integrated
     * @param restartApp
     *            Want to restart the Application during deactivation
     * @param restart
     *            Intent Object containing the restart configuration
     */

    public void deactivate(boolean deactivateSDKAndApp, boolean restartApp, Intent restart) {
        taskHandler.deactivate(deactivateSDKAndApp, restartApp, restart);
    }

    /**
     * Request to provision a profile given profile id and pin code
     * 
     * @param profileId
     *            The profile id to use to download configuration data
     * @param pin
     *            The pin code to authenticate/download configuration data
     * @param email
     *            The email reported with the activation
     * @param test
     *            'true' if the device is being used or implemented for test
     *            purposes
     * @param params
     *            parameters to apply prior to connecting to download profile.
     * @param restart
     *            restart once provisioning is done
     * @param type
     *            The type of activation
     * @return Passed status if request accepted, failed otherwise
     */

    public ProvisionStatus doProvision(String profileId, String pin, String email, boolean test, ProvisionParams params, boolean restart,
            ActivationType type) {
        // The activation counter is incremented before the lock is taken, even for requests that
        // are later rejected.
        ActivationTransaction.incrementCounter();
        synchronized (this) {
            ActivationTransaction.i(
                    "SMC.ProvisionManager",
                    String.format("doProvision: profileId=%s pin=%s test=%s config[%s] restart=%s", profileId, pin != null ? "*" : "null", test,
                            (params == null) ? "" : params.toString(), restart));
            int state = ActivationState.getInstance(appContext).getAppActivatedState();
            ProvisionStatus status = ProvisionStatus.NONE;
            // The activation type is recorded even when the request below is rejected.
            activationType = type;

            // In IDLE or UPDATE_PENDING a profile id starts an activation. Without an id,
            // parameters apply at once on an activated device (state 2), are ignored on a
            // suspended one (state 3), and are rejected otherwise. With neither an id nor
            // parameters the status stays NONE.
            switch (stateMachine.getState()) {
                case IDLE:
                case UPDATE_PENDING:
                    provisionParams = params;
                    restartOnDone = restart;
                    updateMode = false;
                    this.email = email;
                    if (!StringUtils.isNullOrEmpty(profileId)) {
                        this.profileId = profileId;
                        this.pin = pin;
                        testMode = test;
                        activationSource = ActivationRecord.ActivationSource.Code;
                        // The test flag doubles as viaWebLogin, so a test request starts with the
                        // web login.
                        status = startActivation(profileId, pin, test);
                    } else if (provisionParams != null) {
                        switch (state) {
                            case 2:
                                if (!(provisionParams.hasCredentials())) {
                                    // No credentials just apply the paramters
                                    ActivationTransaction.e("SMC.ProvisionManager", "No provision parameters supplied");
                                    // Returns without broadcasting any event.
                                    return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                                }

                                activationSource = ActivationRecord.ActivationSource.API;
                                // Applied directly to the installed directory, not an update
                                // instance. A SUCCESS result posts a RestartTask, which kills the
                                // process.
                                ProvisionResult provResult = provisionParams.apply(DirectoryManager.getInstance(appContext),
                                        ActiveProfileManager.getInstance(appContext));
                                sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, provResult);
                                status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;

                                if (provResult == ProvisionResult.SUCCESS) {
                                    taskHandler.restart();
                                }
                                break;
                            case 3:
                                ActivationTransaction.i("SMC.ProvisionManager", "SDK is in suspended state, not performing update");
                                break;
                            default:
                                if (provisionParams != null && provisionParams.hasCredentials()) {
                                    ActivationTransaction.e("SMC.ProvisionManager", "Cannot provision credentials to unactivated client");
                                    status = ProvisionStatus.STATUS_INVALID_PROFILE;
                                } else {
                                    ActivationTransaction.e("SMC.ProvisionManager", "Invalid profile id");
                                    logActivationStatus("INVALID_PROFILE_ID");
                                    status = ProvisionStatus.STATUS_INVALID_PROFILE;
                                }
                                break;
                        }
                    }
                    break;
                case OFFLINE:
                    provisionParams = params;
                    restartOnDone = restart;
                    updateMode = false;
                    // Only a null id counts as "no id" here. Example: an empty string while
                    // offline returns STATUS_NOT_POSSIBLE rather than applying parameters.
                    if (profileId == null) {
                        if (ActivationState.getInstance(appContext).getAppActivatedState() == 2) {
                            if (provisionParams != null && provisionParams.hasCredentials()) {
                                ProvisionResult provResult = provisionParams.apply(DirectoryManager.getInstance(appContext),
                                        ActiveProfileManager.getInstance(appContext));
                                sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, provResult);
                                status = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;

                                if (provResult == ProvisionResult.SUCCESS) {
                                    taskHandler.restart();
                                }
                            } else {
                                ActivationTransaction.e("SMC.ProvisionManager", "No provision parameters supplied");
                                status = ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                            }
                        } else {
                            ActivationTransaction.e("SMC.ProvisionManager", "Cannot provision credentials to unactivated client");
                            logActivationStatus("FAIL");
                            status = ProvisionStatus.STATUS_INVALID_PROFILE;
                        }
                    } else {
                        ActivationTransaction.e("SMC.ProvisionManager", "Cannot provision profile in OFFLINE state");
                        logActivationStatus("FAIL");
                        status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                    }
                    break;
                case PROVISION_ACTIVE:
                case UPDATE_ACTIVE:
                    // activationType was already overwritten above even though the request is
                    // rejected as busy.
                    status = ProvisionStatus.STATUS_BUSY;
                    break;
                default:
                    status = ProvisionStatus.STATUS_NOT_POSSIBLE;
                    break;
            }

            ActivationTransaction.i("SMC.ProvisionManager", String.format("doProvision: state_machine=%s status=%s", stateMachine.getState().toString(), status.toString()));
            return status;
        }

    }

    /**
     * Request restart of application
     */

    public void doRestart(Intent restartIntent, long delay) {

        // A non-null intent is scheduled through AlarmManager with RTC at now plus delay
        // milliseconds, then System.exit(0) ends the process. A null intent exits without a
        // relaunch, and any exception is logged.
        try {
            if (appContext == null) {
                ActivationTransaction.i("SMC.ProvisionManager", "doRestart:Was not able to restart application, Context null");
                return;
            }

            ActivationTransaction.i("SMC.ProvisionManager", "doing Restart");

            if (appContext != null) {
                if (restartIntent != null) {
                    PendingIntent intent = PendingIntent.getActivity(appContext, 0, restartIntent, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    AlarmManager mgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + delay, intent);
                }
                // Kills JVM
                System.exit(0);
            }
        } catch (Exception e) {
            ActivationTransaction.e("SMC.ProvisionManager", "Was not able to restart application");
        }
    }

    /**
     * Request to update a downloaded profile.
     * 
     * @return Passed status if request accepted, failed otherwise
     */

    public ProvisionStatus doUpdate() {
        synchronized (this) {
            // auto true: an offline or busy update stays owed instead of being dropped.
            return startUpdate(true);
        }
    }

    /**
     * Request for an update to be performed if available
     * 
     */

    public ProvisionStatus doUpdateImmediate() {
        synchronized (this) {
            // ask the update manager whether an update is available
            ProvisionStatus status = updateJobManager.doUpdateImmediate();
            if (status == ProvisionStatus.UPDATE_IS_AVAILABLE) {
                return startUpdate(false);
            }
            return status;
        }
    }

    /**
     * This is called to get the status of bundle activation.
     * 
     * @return bundleState state of activation from bundle.
     */

    public BundleState getBundleState() {
        return bundleState;
    }

    public ProvisionStatus getLastProvisionStatus() {
        // Active states win over the stored result. Example: PROVISION_ACTIVE with
        // DOWNLOADED_RESOURCES gives STATUS_CONFIGURATION_IN_PROGRESS, and IDLE after a 404
        // (INVALID_PIN) gives STATUS_INVALID_PIN.
        if (stateMachine.getState() == ProfileState.UPDATE_ACTIVE)
            return ProvisionStatus.STATUS_UPDATE_IN_PROGRESS;

        if (stateMachine.getState() == ProfileState.PROVISION_ACTIVE) {
            if (provisionState == ProvisionState.DOWNLOADED_RESOURCES)
                return ProvisionStatus.STATUS_CONFIGURATION_IN_PROGRESS;
            else if (provisionState == ProvisionState.PROVISION_COMPLETED)
                return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
            else
                return ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
        } else if (stateMachine.getState() == ProfileState.OFFLINE) {
            return ProvisionStatus.STATUS_NOT_POSSIBLE;
        } else {
            switch (provisionResult) {
                case SUCCESS:
                    return ProvisionStatus.STATUS_PROVISION_SUCCESSFUL;
                case ACTIVATION_ERROR:
                    return ProvisionStatus.STATUS_ACTIVATION_ERROR;
                case FAILED:
                    return ProvisionStatus.STATUS_PROVISION_FAILED;
                case INTERNAL_ERROR:
                    return ProvisionStatus.STATUS_INTERNAL_ERROR;
                case INVALID_PIN:
                    return ProvisionStatus.STATUS_INVALID_PIN;
                case INVALID_PROFILE_MODE:
                    return ProvisionStatus.STATUS_INVALID_PROFILE_MODE;
                case INVALID_PROFILEID:
                    return ProvisionStatus.STATUS_INVALID_PROFILE;
                case SERVER_ERROR:
                    return ProvisionStatus.STATUS_SERVER_ERROR;
                case NO_INTERNET_CONNECTION:
                    return ProvisionStatus.STATUS_NOT_POSSIBLE;
                case INCOMPATIBLE_DOMAIN:
                    return ProvisionStatus.STATUS_INCOMPATIBLE_DOMAIN;
                case PROFILE_UP_TO_DATE:
                    return ProvisionStatus.STATUS_NO_UPDATES;
                case INCOMPATIBLE_PREFIX:
                    return ProvisionStatus.STATUS_INCOMPATIBLE_PREFIX;
                default:
                    return ProvisionStatus.NONE;
            }
        }

    }

    public PreferenceProfileManager getSMCPreferenceProfileManager() {
        // Null until loadSMCManagerData has run, which SwapDbTask does after each swap.
        return smcPreferenceProfileManager;
    }

    /**
     * Wizard activation: the activation XML supplies the pin and job data, and the job data's
     * UpdateResponse is validated. Success starts the download in PROVISION_ACTIVE, a busy machine
     * gives STATUS_BUSY, and OFFLINE gives STATUS_NOT_POSSIBLE. Parse errors propagate as
     * IOException or XmlPullParserException, and extractUpdateResponse's IllegalStateException
     * also leaves the method.
     */
    public ProvisionStatus loadActivationData(InputStream activationStream, InputStream entitlements, String activationToken) throws IOException,
            XmlPullParserException {
        synchronized (this) {

            // Fetch the device location
            registerLocationRequest();

            ProvisionStatus provStatus = ProvisionStatus.NONE;
            activationSource = ActivationRecord.ActivationSource.Wizard;

            // Save the Entitlement Stream
            entitlementStream = entitlements;
            // Reset the Activation Token
            this.activationToken = "";

            switch (stateMachine.getState()) {
                case IDLE:
                case UPDATE_PENDING:
                    // Intercept it and note this activation occurred via the
                    // wizard
                    activationData = new ActivationXml();
                    activationData.readXML(activationStream);

                    // Record the pin in local state.
                    pin = activationData.getPin();

                    // Save an Activation Token (If available)
                    this.activationToken = activationToken;

                    // Extract the update response from the job data
                    String launchData = extractUpdateResponse(activationData.getJobData());
                    resourceBundle = new ProfileResources("", launchData);

                    // validateResources parses the response again and may itself broadcast a
                    // result before returning false.
                    if (validateResources(launchData)) {
                        stateMachine.setState(ProfileState.PROVISION_ACTIVE);
                        startDownloadThread();
                        provStatus = ProvisionStatus.STATUS_PROVISION_IN_PROGRESS;
                    } else {
                        ActivationTransaction.e("SMC.ProvisionManager", "no resources found");
                        provStatus = ProvisionStatus.STATUS_INTERNAL_ERROR;
                        entitlementStream = null;
                    }
                    // Set the activation Type
                    activationType = ActivationType.WEB_WIZARD;
                    // The local profileId shadows the field, so the field keeps its value; the
                    // wizard's id goes only to ActiveProfileManager, and also when validation
                    // failed.
                    String profileId = activationData.getProfileId();
                    ActiveProfileManager appManager = ActiveProfileManager.getInstance(appContext);
                    appManager.setProfileID(profileId);
                    break;
                case PROVISION_ACTIVE:
                case UPDATE_ACTIVE:
                    // We'e busy right now. try again later
                    ActivationTransaction.e("SMC.ProvisionManager", "provision/update in progress");
                    provStatus = ProvisionStatus.STATUS_BUSY;
                    break;
                default:
                    // No connection right now
                    ActivationTransaction.e("SMC.ProvisionManager", "no internet connection");
                    provStatus = ProvisionStatus.STATUS_NOT_POSSIBLE;
                    entitlementStream = null;
                    break;
            }
            return provStatus;
        }

    }

    /**
     * Reuses the installed data when the bundle's id-version matches the last extracted one.
     * Otherwise it loads the bundle into the update instance and applies it through
     * processDownloadedData with provisionSuccess true, so SwapDbTask records the activation.
     * Every exit through the try reaches the finally, which reports any result other than SUCCESS;
     * the two plain returns skip only the closing log line.
     */
    public void loadFromBundle() {
        ActivationTransaction.i("SMC.ProvisionManager", "loadFromBundle entered");

        // Ignored while OFFLINE, because setState drops every request in that state.
        stateMachine.setState(ProfileState.PROVISION_ACTIVE);
        bundleState = BundleState.PROCESSING;

        ProvisionResult initialState = ProvisionResult.INTERNAL_ERROR;
        File profileUpdateDir = getProfileUpdateDir();

        // breaking out of this block still logs the result below
        loading: {
            try {

                ProfileDatabase.getInstance(appContext).logDbFileState(appContext);
                // Unzip on startup when no ProfileDatabase present
                // OR during an upgrade from an incompatible version of SDK
                if (ProfileUtils.isNonEmptyProfilePresent(appContext) == false) {
                    ActivationTransaction.e("SMC.ProvisionManager", "Failed to unzip");
                    break loading;
                }

                // The previous update directory is removed before the bundle profile zip is
                // created and extracted into it.
                new FileDirectory(profileUpdateDir.getAbsolutePath()).delete();

                if (ProfileUtils.createProfileZip(appContext) == false) {
                    ActivationTransaction.e("SMC.ProvisionManager", "Bundle profile not found");
                    return;
                }

                if (ProfileUtils.extractProfileZip(appContext) == false) {
                    break loading;
                }

                DirectoryManager update = DirectoryManager.getUpdateInstance(appContext);

                DirectoryManager installed = DirectoryManager.getInstance(appContext);
                String asset = activationStore.getLastBundleExtracted();

                update.loadProfileFile();
                ActivationTransaction.i("SMC.ProvisionManager", String.format("installed: %s %s bundle: %s %s lastBundleExtracted: %s", installed.getProfileID(),
                        installed.getProfileVersion(), update.getProfileID(), update.getProfileVersion(), asset));

                // Example: a stored "P1-3.2" with a bundle of profile P1 version 3.2 reuses the
                // installed configuration and reports a start-up SUCCESS.
                if (asset.equals(joinVersion(update.getProfileID(), update.getProfileVersion()))) {
                    ActivationTransaction.i("SMC.ProvisionManager", "using existing app data");
                    installed.loadConfig(false, false);
                    initialState = ProvisionResult.SUCCESS;
                    stateMachine.setState(ProfileState.IDLE);
                    sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, ProvisionResult.SUCCESS, true);
                    break loading;
                }

                ActivationTransaction.i("SMC.ProvisionManager", "Loading  complete config from bundle update");
                update.loadConfig(true, false);

                if (!update.isValid()) {
                    ActivationTransaction.i("SMC.ProvisionManager", "invalid bundle profile");
                    return;
                }

                if (update.isValidPlatform() == false) {
                    initialState = ProvisionResult.INVALID_PROFILEID;
                } else {
                    // provisionSuccess true makes SwapDbTask call onProvisionSuccess(true, true),
                    // so a default bundle ends in activated state 1.
                    initialState = processDownloadedData(true, true, true, true, null, true, null);
                }
                if (initialState == ProvisionResult.SUCCESS) {
                    ActivationTransaction.i("SMC.ProvisionManager", "using data from bundle");
                    // Recorded only after SUCCESS, so a failed load is retried on the next start.
                    activationStore.setLastBundleExtracted(joinVersion(update.getProfileID(), update.getProfileVersion()));
                }
            } finally {
                // A SUCCESS on the reuse path has already been reported above, and a SUCCESS from
                // processDownloadedData is reported later by SwapDbTask, so only failures are
                // reported here.
                if (initialState != ProvisionResult.SUCCESS) {
                    stateMachine.setState(ProfileState.IDLE);
                    sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, initialState);
                }
                if (initialState == ProvisionResult.SUCCESS) {
                    bundleState = BundleState.SUCEEDED;
                } else {
                    ActivationTransaction.e("SMC.ProvisionManager", "failed to load bundle");
                    bundleState = BundleState.FAILED;
                }
            }
        }

        ActivationTransaction.i("SMC.ProvisionManager", "loadFromBundle returned: " + initialState.toString());
    }

    public void loadSMCManagerData() {

        // loads smc preference profile manager
        smcPreferenceProfileManager = new PreferenceProfileManager(appContext);

        // loads SMC ProfileManager
        smcProfileManager = new SmcProfileManager(appContext);
    }

    /**
     * Called with the result of the download operation
     * 
     * @param status
     *            DownloadStatus code
     */
    public void onDownloadStatusNotify(DownloadStatus status) {
        // A successful download loads the update instance fully. An invalid configuration gives
        // INTERNAL_ERROR and a wrong platform gives INVALID_PROFILEID; otherwise
        // processDownloadedData applies it with provisionSuccess false, so this method records the
        // activation itself. Failures end in UPDATE_PENDING or IDLE with a PROVISION_COMPLETED
        // event.
        ActivationTransaction.i("SMC.ProvisionManager", "Download Status: " + status.toString());
        ProvisionResult provisionResult = ProvisionResult.INTERNAL_ERROR;

        switch (status) {
            case DOWNLOAD_SUCCESSFUL:

                DirectoryManager manager = DirectoryManager.getUpdateInstance(appContext);
                applyUpdatedProfile(manager);
                manager.loadConfig(true, true);
                // If not valid then the configuration is corrupted.
                if (!manager.isValid()) {
                    ActivationTransaction.e("SMC.ProvisionManager", "invalid configuration found!!");
                    break;
                }

                if (manager.isValidPlatform() == false) {
                    provisionResult = ProvisionResult.INVALID_PROFILEID;
                    logActivationStatus("INVALID_PROFILE_ID");
                } else {
                    provisionResult = processDownloadedData(resourceBundle.hasDirectory(), resourceBundle.hasPolicy(), resourceBundle.hasProfile(), false,
                            null, true, null);
                }
                break;
            case DOWNLOAD_FAILED:

                // Download Failed when Offline
                if (stateMachine.getState() == ProfileState.OFFLINE)
                    provisionResult = ProvisionResult.NO_INTERNET_CONNECTION;

            default:
                // sending activation confirm in case download failed
                ActivationTransaction.e("SMC.ProvisionManager", "Failed to download");
                logActivationStatus("FAIL");
                sendActivationConfirm(profileId, "0.000", pin, email, "NotActivated");
                break;
        }

        if (provisionResult == ProvisionResult.SUCCESS) {
            ActivationTransaction.i("SMC.ProvisionManager", "provisioned successfully");

            onProvisionSuccess(false, false);
            // Entitlements apply only to a fresh activation that came with a stream; an empty list
            // is not stored, parse errors are logged, and the stream is dropped either way.
            if (!updateMode && entitlementStream != null) {
                try {
                    EntitlementsParser entitlementsParser = new EntitlementsParser();
                    entitlementsParser.readXML(entitlementStream);
                    if (entitlementsParser.getEntitlements().size() > 0) {
                        EntitlementEngine.getInstance(appContext).storeEntitlementData(entitlementsParser.getEntitlements());
                        EntitlementEngine.getInstance(appContext).applyEntitlement();
                    }

                } catch (Exception e) {
                    ActivationTransaction.e("SMC.ProvisionManager", e.getMessage());
                }
                entitlementStream = null;
            }
            // No event is sent here on success; SwapDbTask broadcasts SUCCESS once the swap has
            // run.
            stateMachine.setState(ProfileState.IDLE);

        } else {
            stateMachine.setState(stateMachine.isUpdateAvailable() ? ProfileState.UPDATE_PENDING : ProfileState.IDLE);
            sendProvisionIntent(ProvisionState.PROVISION_COMPLETED, provisionResult);
        }
    }

    /**
     * Process a downloaded profile update and apply the configuration data to
     * the device.
     * 
     * @param handler
     *            Messaging handler used to communicate status back to the app
     *            UI
     * @param callback
     *            notified when the download fails or succeeds
     * @return Result of operation
     */

    public ProvisionResult processDownloadedData(boolean saveData, boolean saveBlacklist, boolean hasProfile, boolean provisionSuccess,
            Handler handler, boolean resumeHotspot, DownloadCallback callback) {
        // Broadcasts DOWNLOADED_RESOURCES first, then runs the steps inside one ProfileDatabase
        // transaction. Parameters are applied to the update directory, records and the blacklist
        // loaded, certificates registered, and notifications and FHIS databases extracted, before
        // the swap is posted. A failed parameter apply or record load returns early with
        // onDownloadFail, ending the transaction without marking it successful.
        ProvisionResult value = ProvisionResult.SUCCESS;
        // Kept for sendStatus, which SwapDbTask calls after the swap.
        statusHandler = handler;

        sendProvisionIntent(ProvisionState.DOWNLOADED_RESOURCES, ProvisionResult.SUCCESS);
        ProfileDatabase db = ProfileDatabase.getInstance(appContext);
        try {

            DirectoryManager directories = DirectoryManager.getUpdateInstance(appContext);
            ActiveProfileManager profile = ActiveProfileManager.getInstance(appContext);
            logConfigState(true);
            db.beginTransaction();

            if (provisionParams != null) {
                activationSource = ActivationRecord.ActivationSource.API;
                value = provisionParams.apply(directories, profile);

                if (value != ProvisionResult.SUCCESS) {
                    ActivationTransaction.e("SMC.ProvisionManager", "Failed to apply the configuration");
                    if (callback != null)
                        callback.onDownloadFail();
                    return value;
                }
            }

            ActivationTransaction.i("SMC.ProvisionManager", "Loading directory data");
            if (db.loadRecords() == false) {
                value = ProvisionResult.INTERNAL_ERROR;
                if (callback != null)
                    callback.onDownloadFail();
                return value;
            }

            // The blacklist swap is requested only when blacklist records were asked for and
            // loaded.
            boolean hasRecordHash = saveBlacklist;

            if (saveBlacklist) {
                if (!BlacklistNetworkRecords.loadBlacklistNetworkRecords(appContext)) {
                    ActivationTransaction.w("SMC.ProvisionManager", "Failed to load black list records");
                    hasRecordHash = false;
                }
            }

            // Install certificates from Profile
            // Path: Download/Custom/certs
            File dirCertsSrc = getProfileCustomDir();
            // Certificates under the Custom directory are registered here; onProvisionSuccess
            // later reports whether installing them is still pending.
            new CertificateKeyReader(appContext).registerCertDirForInstall(dirCertsSrc);

            // load the global notification files
            unzipGlobalNotifications(directories);

            // Load the FHIS DBs.
            loadFhisConfigs(appContext, directories);
            // SUCCESS is returned before the posted swap has run, so the new configuration becomes
            // active only afterwards.
            taskHandler.swapDbConfig(saveData, hasRecordHash, provisionSuccess, resumeHotspot, callback);

        } // end try
        finally {
            // IDLE and the commit happen only on SUCCESS; endTransaction runs on every path,
            // including the early returns.
            if (value == ProvisionResult.SUCCESS) {
                ActivationTransaction.i("SMC.ProvisionManager", "Successfully loaded directory data");
                stateMachine.setState(ProfileState.IDLE);
                db.setTransactionSuccessful();
            }
            db.endTransaction();
            logConfigState(false);
        }

        if (callback != null && value != ProvisionResult.SUCCESS)
            callback.onDownloadFail();
        return value;
    }

    public void registerLocationListener() {
        // The constructor calls this; each call hands the same listener to the bus.
        EventBus.getInstance().subscribe(OMLocationEvent.class, locationListener);
    }

    public void registerLocationRequest() {
        // Only broadcasts the request; any OMLocationEvent that follows updates latitude and
        // longitude through LocationListener.
        EventBus.getInstance().broadcast(new OMLocationRequestEvent(0, 0, true));
    }

    /**
     * Report on the status of the current provision operation
     * 
     * @param newState
     *            ProvisionState code
     * @param reasonCode
     *            ProvisionResult code
     */

    // Publishes the OMProvisionEvent
    public void sendProvisionIntent(ProvisionState newState, ProvisionResult reasonCode) {
        // Every outcome report passes through here or its three-argument twin, recording the state
        // and result read by getLastProvisionStatus and handleHttpResponse. The auto-connect flag
        // comes from the installed directory.
        provisionState = newState;
        provisionResult = reasonCode;
        DirectoryManager directoryManager = DirectoryManager.getInstance(appContext);
        boolean autoConnect = directoryManager.hasForceAutoConnectDir();
        OMProvisionEvent event = new OMProvisionEvent(newState, reasonCode, autoConnect, false);
        EventBus.getInstance().broadcast(event);
    }

    // Publishes the OMProvisionEvent, optionally signalling App
    // Start up completion
    public void sendProvisionIntent(ProvisionState newState, ProvisionResult reasonCode, boolean startUp) {
        // Used only by loadFromBundle's reuse path, with startUp true.
        provisionState = newState;
        provisionResult = reasonCode;
        DirectoryManager directoryManager = DirectoryManager.getInstance(appContext);
        boolean autoConnect = directoryManager.hasForceAutoConnectDir();
        OMProvisionEvent event = new OMProvisionEvent(newState, reasonCode, autoConnect, startUp);
        EventBus.getInstance().broadcast(event);
    }

    public void sendStatus(ProvisionState newState, ProvisionResult result) {
        // Posts an empty message with what code 6 to the handler last given to
        // processDownloadedData; nothing happens when that handler is null.
        if (statusHandler != null)
            statusHandler.sendEmptyMessage(6);
    }

    public void setDeviceDeactivateCallBack(DeviceDeactivateListener deviceDeactivateListener) {
        // OnDeviceDeactivate(true) is called on it at the end of every DeactivateTask run.
        deviceDeactivateCallback = deviceDeactivateListener;
    }

    public void setProvisionManagerCallback(ProvisionCallback pmCallback) {
        // Static, so the callback is shared with the handler tasks and replaced by each call.
        provisionCallback = pmCallback;
    }

}
