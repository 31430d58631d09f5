/*
 * Builds telemetry records for Wi-Fi connections, cellular-only periods, probes and heartbeats
 * from connection, scan, speed test, VPN, rating, activity and location events. A Wi-Fi connection
 * moves through beginConnection (connectionState 2, fresh SessionRecordSet), then CONNECTED
 * (active record written, session builder opened, state 30), then DISCONNECTED or RE_LOGIN
 * (session record finished). A five-minute usage event checkpoints the open session and the
 * cellular usage in the meantime. Without Wi-Fi (state 14), scans, speed tests, ratings and cell
 * usage pile up until flushRecords writes an inactive record. initialize must run before events
 * are handled, because it creates the writer, device builder and mobile provider and registers the
 * subscribers.
 */
package com.sollevel.demeter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import app.core.AppResources;
import app.core.events.EventBus;
import app.policy.ActivationState;
import app.policy.AuthConfig;
import app.policy.DirectoryManager;
import app.policy.DsPreferences;
import app.wifi.core.PreferenceProfile;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.model.NetworkType;
import sdk.core.location.LocationPermission;
import app.core.accumulator.Accumulator;
import connection.ConnectionRecord;
import sdk.core.network.status.ConnectivityInfo;
import sdk.core.network.status.QoeInfo;
import app.wifi.manager.ConnectionManager;
import app.wifi.manager.WifiNetwork;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.core.subscriber.EventSubscriber;
import app.core.events.EventRegistrar;
import sdk.core.themis.ThemisSource.ScanSource;
import app.device.DeviceUtils;
import app.device.EventLoop;
import app.device.Logger2;
import app.core.util.MotionDetector;
import app.device.NamedThread;
import sdk.core.util.ProbableActivity;
import app.device.SdkUtil;
import app.device.StringUtils;
import sdk.core.util.ValueUtils;

import app.wifi.core.DeviceCheckFactory;
import sdk.client.api.SmcProfile;
import sdk.client.api.SmcProfileManager;
import app.wifi.core.WifiOperationException;
import app.speedtest.TestStats;
import app.wifi.core.autoconnect.vpn.VpnInfo;

import com.sollevel.demeter.RecordUtils.SessionRecordSet;
import com.sollevel.demeter.RecordUtils.VpnSession;
import com.sollevel.demeter.RecordUtils.LocationFix;
import com.sollevel.demeter.RecordUtils.DeviceData;

import com.sollevel.demeter.records.ActivityEntry;
import com.sollevel.demeter.records.ActivityRecord;
import com.sollevel.demeter.records.ApRecord;
import com.sollevel.demeter.records.BatteryRecord;
import com.sollevel.demeter.records.CellRecord;
import com.sollevel.demeter.records.DeviceRecord;
import com.sollevel.demeter.records.EncodableRecord;
import com.sollevel.demeter.records.FlightInfoRecord;
import com.sollevel.demeter.records.GeoRecord;
import com.sollevel.demeter.records.GogoFlightInfoRecord;
import com.sollevel.demeter.records.InactiveRecord;
import com.sollevel.demeter.records.NetworkRecord;
import com.sollevel.demeter.records.ProfileModel;
import com.sollevel.demeter.records.ScanListRecord;
import com.sollevel.demeter.records.ScanRecord;
import com.sollevel.demeter.records.SessionRecord;
import com.sollevel.demeter.records.SpeedRecord;
import com.sollevel.demeter.records.UnitedFlightInfoRecord;
import com.sollevel.demeter.records.VpnRecord;

import com.sollevel.conn.util.flight.FlightInfo;
import com.sollevel.conn.util.flight.GogoFlightInfo;
import com.sollevel.conn.util.flight.UnitedFlightInfo;
import com.sollevel.conn.util.AccessProcedureUtil;
import com.sollevel.events.FlightInfoAvailableEvent;
import com.sollevel.events.OMActivityUpdateEvent;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMDemeterPerceptronEvent;
import com.sollevel.events.OMHeartBeatRecordEvent;
import com.sollevel.events.OMLocaleEvent;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.events.OMLocationRequestEvent;
import com.sollevel.events.OMPreferenceProfileChangeEvent;
import com.sollevel.events.OMProvisionEvent;
import com.sollevel.events.OMSpeedTestCompleteEvent;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.OMVpnActionEvent;
import com.sollevel.events.UserRatingEvent;
import com.sollevel.osplugin.location.ProviderUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

/**
 * Single event loop that turns bus events into Demeter records. Most subscribers only wrap the bus
 * event and post it, so the record state is mutated on the loop thread. Activity, rating, probe
 * and location updates are applied directly in their subscribers, and all of them lock the manager
 * to do so. Finished records go to RecordFileWriter. Records still being built
 * are checkpointed in DemeterPrefs so that a later flush can emit them.
 */
public class DemeterManager extends EventLoop {

    private static final String TAG = "DemeterManager";

    // Dedicated thread ids
    private static final String demeterThreadId = "OM.demeter.uploadThread";

    // Record types
    public static String activeRecordType = "active";
    /**
     * Record type tags are passed both to toEncoded and to RecordFileWriter.createRecordFile, so
     * the same string labels a record's encoding and its file. These fields are public and not
     * final, so assigning one from elsewhere relabels every later record of that kind.
     */
    public static String inactiveRecordType = "inactive";
    public static String sessionRecordType = "session";
    public static String heartbeatRecordType = "hb";

    /**
     * Set lazily by getInstance and never cleared, so every later caller shares the one loop
     * thread and the record state that the first call created.
     */
    private static DemeterManager instance;

    // Other constants
    private static final int MAX_SCANS_DEMETER_EVENT_SIZE = 10;
    /**
     * 700 * 1024 = 716,800 bytes. exceedsSizeLimit compares the UTF-8 length of the serialized
     * scan list against this value, but only once more than MAX_SCANS_DEMETER_EVENT_SIZE (10)
     * scans have piled up.
     */
    private static final long MAX_RECORD_FILE_SIZE = 700*1024;

    private static final long USAGE_REPORT_INTERVAL = 4 * 60 * 60 * 1000L; // 4 hours
    /**
     * Period of the self-rescheduling UsageCounterEvent chain started by initialize. Every 300,000
     * ms the cellular snapshot is rewritten and, during a Wi-Fi session, the session record is
     * checkpointed.
     */
    private static final long USAGE_RECORD_TRIGGER = 5 * 60 * 1000L;

    /**
     * JobScheduler id shared by scheduleHeartBeat and cancelHeartBeatJob. Scheduling again under
     * the same id replaces the pending job instead of adding a second one.
     */
    private static final int HEARTBEAT_JOB_ID = 100;
    private static final long HEARTBEAT_RECORD_INTERVAL = 60 * 60 * 1000L; // 1 hour
    /**
     * Slack added to the job deadline. The heartbeat job may run no sooner than 1 hour and must
     * run by 1 hour 5 minutes, which is 3,900,000 ms.
     */
    private static final long HEARTBEAT_JOB_FIX_MINUTE = 5 * 60 * 1000L;
    /**
     * Used by isUploadAllowed only when the app is not in activated state 2. In that case an
     * upload needs more than 3,600,000 ms since the last recorded upload time.
     */
    private static final long MIN_UPLOAD_INTERVAL = 60 * 60 * 1000L; // 1 hour

    /**
     * Created in initialize. Every record path writes through it, so no event may be handled
     * before initialize has run.
     */
    private RecordFileWriter recordFileWriter;

    /**
     * Holds the Wi-Fi and cellular byte counters. The cellular counter is snapshotted by
     * buildCellRecord and reset by flushCellUsage. The Wi-Fi counter is reset when an IP is
     * acquired and read when the session record is built.
     */
    private final UsageCounter usageCounter;

    Context context;
    /**
     * Scan snapshots gathered since the last emitted record. buildScanRecordFromCache appends to
     * this list, and every active, inactive, probe or session record copies it and then clears it.
     */
    private List<ScanRecord> scanRecords = new ArrayList<ScanRecord>();
    /**
     * Per-access-point records of the current Wi-Fi session. addApRecords fills them just before
     * finishUsageRecord copies and clears them.
     */
    private List<ApRecord> apRecords = new ArrayList<ApRecord>();

    /**
     * Parts of the active record for the connection in progress. beginConnection replaces this
     * set, and the inner records below are created from whichever instance is current.
     */
    private SessionRecordSet sessionRecord = new SessionRecordSet();
    /**
     * activeRecord is an inner instance of sessionRecord, so beginConnection replaces the two
     * together.
     */
    private SessionRecordSet.ActiveStartRecord activeRecord = sessionRecord.new ActiveStartRecord();

    /**
     * At most one upload runs at a time: uploadRecords starts a new thread only when this one is
     * null or has finished.
     */
    private NamedThread uploadThread;

    private PerceptronController recordCache;

    /**
     * Latest Wi-Fi scan list from a perceptron event. buildScanRecordFromCache turns it into one
     * ScanRecord and then empties it, so the same scan is not folded in twice.
     */
    private List<WifiNetwork> cachedWifiNetworks = new ArrayList<WifiNetwork>();

    /**
     * Created in initialize just before registerSubscribers uses it to register the provisioning
     * callback.
     */
    private EventRegistrar provisionSubscriber;

    /**
     * Read and written only through the public accessors near the end; no event handling consults
     * these fields.
     */
    private boolean promiscuousMode;
    private Location lastKnownLocation;
    private String promiscuousStartTime;
    private Location promiscuousStartLocation;

    /**
     * Latest fix from LocationHandler, replaced under the manager lock. It is null until the first
     * location event, and while it is null buildGeoRecord returns null instead of a geo record.
     */
    private LocationFix locationInfo;
    private DeviceRecord deviceRecord;

    /**
     * Rebuilt for every flight info event. Only its built record reaches any output, through
     * authRecord.flightInfoRecord.
     */
    private FlightInfoRecord.Builder flightInfoBuilder;
    /**
     * Activity snapshot that ActivityUpdateHandler replaces. It is attached to every scan record
     * built afterwards and is null until the first activity update.
     */
    private ActivityRecord.Builder activityRecordBuilder;
    private ActivityRecord activityRecord;

    /**
     * Created once in initialize and reused by both getDeviceRecord and onLocaleEvent;
     * deviceRecord holds the latest record built from it.
     */
    private DeviceRecord.Builder deviceRecordBuilder;
    /**
     * Non-null only from startSessionRecord until RE_LOGIN or DISCONNECTED closes the session.
     * Those branches test it to tell an open session apart from a connection that never reached
     * one.
     */
    private SessionRecord.Builder usageBuilder;

    /**
     * Created in initialize. DISCONNECTED, RE_LOGIN and a cellular CONNECTED all cancel it.
     */
    SessionTimer sessionTimer;

    /**
     * A Wi-Fi rating from UserRatingHandler is held here until a session record is finished.
     * finishUsageRecord consumes and clears it, and writes -1 when there is none. Cellular ratings
     * go to DemeterPrefs instead and never stay here.
     */
    private NetworkRating pendingRating;

    // 2: connected over Wi-Fi, 14: not connected, 30: Wi-Fi session record started
    private int connectionState = -1;

    /**
     * True from a cellular CONNECTED until a cellular DISCONNECTED, a Wi-Fi IP (recordValidIp) or
     * flushMdsRecords. Together with connectionState 14 it makes onSpeedTestEvent save speed tests
     * to prefs.
     */
    private boolean mdsConnected = false;

    /**
     * Speed test records waiting for the next active, inactive, probe or session record, which
     * copies and clears them.
     */
    private List<SpeedRecord> speedRecords = new ArrayList<SpeedRecord>();

    /**
     * Time of the last cellular usage report; 0 means never, which makes shouldReportUsage return
     * true. It is set by addUsageRecords and by getCellUsageList.
     */
    private long lastUsageTime = 0;
    /**
     * BatteryStateReceiver writes pluggedIn and batteryLevel from broadcasts. On SDK 21 and up,
     * sendBatteryRecord overwrites batteryLevel from BatteryManager before using it.
     */
    private boolean pluggedIn = false;
    private int batteryLevel = 0;

    /**
     * Auth details of the connection in progress. It is null before the first beginConnection and
     * after CONNECTED or DISCONNECTED, which is why several branches test it or recreate it.
     */
    private SessionRecordSet.AuthRecord authRecord;
    /**
     * Association timing and IP state; beginConnection replaces it with a fresh instance tied to
     * the new session record set.
     */
    private SessionRecordSet.AssociationRecord associationRecord = sessionRecord.new AssociationRecord();
    private SessionRecordSet.AmIOnRecord amIOnRecord = sessionRecord.new AmIOnRecord();
    /**
     * VPN session under way. flushVpnRecord persists it and swaps in an empty one, so an empty
     * host and name mark that no session is open.
     */
    private VpnSession vpnRecord = new VpnSession();
    /**
     * Filled in the constructor and copied into every device record built by getDeviceRecord.
     */
    private String packageName;
    private String productName;
    private String productVersion;
    // Connection status codes of inherited logins
    private static String inheritedCodeA = Integer.toString(14407);
    private static String inheritedCodeB = Integer.toString(17408);
    private static String inheritedCodeC = Integer.toString(18408);
    private static String inheritedCodeD =  Integer.toString(18052);
    // Connection status codes of personal and 802.1x logins
    private static String personalCode = Integer.toString(23000);
    /**
     * getConnStatusCode returns strings, so these codes are kept as decimal strings and compared
     * with equals.
     */
    private static String eapCode = Integer.toString(21050);


    /**
     * Created in initialize after registerSubscribers. It supplies the cellular snapshot attached
     * to scan, speed, beginConnection and battery records.
     */
    private MobileRecordProvider mobileRecordProvider;

    /**
     * Set only on the alarm path of scheduleHeartBeat (SDK below 21). Until a heartbeat has been
     * scheduled in this process, cancelHeartBeatJob has no alarm to cancel there.
     */
    private AlarmManager alarmManager = null;
    private PendingIntent heartbeatIntent = null;
    private HeartbeatReceiver heartbeatReceiver = null;

    /**
     * Private, so getInstance is the only way to create the manager. It seeds connectionState from
     * the live Wi-Fi state (2 when connected, 14 otherwise) so the first connection event takes
     * the right branch, then starts the loop thread. Handler state is only ready after initialize.
     */
    private DemeterManager(Context context){
        super("DemeterManager");
        this.context = context;
        if (ConnectionManager.getsInstance(this.context).isConnected()) {
            connectionState = 2;
        } else {
            connectionState = 14;
        }

        // Product name and version start from SdkUtil and are replaced by the installed package's
        // label and version name. If the package lookup throws, the values assigned so far are
        // kept and only a log line is written.
        packageName = context.getPackageName();
        productName = SdkUtil.getProductName(this.context);
        productVersion = SdkUtil.getProductVersion(this.context);
        final PackageManager pm = context.getPackageManager();
        try {
            productVersion = pm.getPackageInfo(packageName, 0).versionName;
            ApplicationInfo ai = pm.getApplicationInfo( packageName, 0);
            final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "unknown");
            productName = applicationName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.e("DemeterManager", "NameNotFoundException", e.getMessage());
        }

        usageCounter = new UsageCounter(this.context);
        // start messaging queue
        super.start();
    }

    /**
     * Called once the Wi-Fi link has an IP, from RECEIVED_IP and RE_LOGIN. It fills the
     * association record with valid-IP state, signal and DHCP time, folds it into authRecord, and
     * rebuilds the session's network record. It relies on authRecord having been set by
     * beginConnection.
     */
    private void recordValidIp(Accumulator accumulator, WifiNetwork wifiNetwork) {
        // A Wi-Fi IP ends the cellular-only state, so a later speed test is no longer saved as a
        // cellular inactive speed record.
        mdsConnected = false;
        associationRecord.ipStatus = "ValidIP";
        boolean reportIp = ActivationState.getInstance(context).reportWiFiIP();
        associationRecord.signalLevel = wifiNetwork.getSignalLevel();
        associationRecord.ipRecord = RecordUtils.buildIpRecord(accumulator, reportIp);
        associationRecord.dhcpAcquiredTime = ConnectionInfo.getDhcpAcquiredTime(accumulator);
        authRecord.associationRecord = RecordUtils.buildAssociationRecord(associationRecord);
        Logger2.i(TAG, wifiNetwork.toString());
        sessionRecord.networkRecord = RecordUtils.buildNetworkRecord(wifiNetwork, accumulator);
        // Restarting the Wi-Fi counter here makes session usage count from IP acquisition, not
        // from association.
        usageCounter.resetWiFiCounter();
    }

    // Completes the Wi-Fi session record and writes it to the record queue
    private void finishUsageRecord(Accumulator accumulator, String currentSessionId, String baseSessionId) {
        // The end time comes from the accumulator's disconnect time, not from the clock.
        long endTime = ConnectionInfo.getDisconnectEndTime(accumulator);
        // The pending Wi-Fi rating is consumed here: -1 is written when none was given, and
        // pendingRating is cleared so it cannot attach to the next session.
        NetworkRating rating = pendingRating;
        int ratingValue = rating != null ? rating.rating : -1;
        pendingRating = null;
        // Any cached scan is folded into scanRecords before the list is copied, so a scan that
        // arrived during the session is not lost.
        buildScanRecordFromCache();
        usageBuilder.addRating(ratingValue);
        usageBuilder.addScanRecords(new ArrayList<ScanRecord>(scanRecords));
        usageBuilder.addWiFiUsageRecord(RecordUtils.buildWifiUsageRecord(usageCounter));
        usageBuilder.addSpeedRecords(new ArrayList<SpeedRecord>(speedRecords));
        usageBuilder.addAPRecords(new ArrayList<ApRecord>(apRecords));
        usageBuilder.addEndTimeStamp(endTime);
        // The lists were copied into the builder above and are only cleared now, so the built
        // record keeps its entries while the next session starts empty.
        speedRecords.clear();
        scanRecords.clear();
        apRecords.clear();
        // Stored cell records plus the current snapshot. When both are absent, getCellUsageList
        // returns null and the cell usage entry is left out.
        List<CellRecord> usageList = getCellUsageList();
        if (usageList != null && usageList.size() > 0) {
            usageBuilder.addCellUsageRecord(usageList);
        }
        // VPN records persisted by flushVpnRecord are moved into this session and removed from
        // prefs, so each is reported once.
        List<VpnRecord> vpnRecords = DemeterPrefs.getVpnRecords(context);
        if (vpnRecords != null && vpnRecords.size() > 0) {
            usageBuilder.addVpnRecord(vpnRecords);
            DemeterPrefs.clearVpnRecords(context);
        }
        usageBuilder.addDeviceRecord(deviceRecord);
        usageBuilder.addGeoRecord(buildGeoRecord());
        // The checkpoint written by startSessionRecord and finishWifiUsage is dropped before
        // writing, so flushPendingRecords will not emit this session a second time. This happens
        // even when the build below returns null.
        DemeterPrefs.clearSessionRecord(context);
        DemeterPrefs.clearSessionIds(context);
        EncodableRecord record = usageBuilder.build();
        if (record != null) {
            String encodedRecord = record.toEncoded(sessionRecordType);
            recordFileWriter.createRecordFile(context, sessionRecordType, encodedRecord, currentSessionId, baseSessionId);
        }
    }

    /**
     * Runs on the loop thread under the manager lock, and handles only WIFI and MDS events. For
     * Wi-Fi, the status drives a state machine over connectionState, authRecord, amIOnRecord,
     * associationRecord and usageBuilder. The cast assumes a WIFI event carries a WifiNetwork.
     */
    private void onConnectionEvent(ConnectionEvent event){
        synchronized(this){
            ConnectionStatus connStatus = event.status;
            NetworkType networkType      = event.networkType;
            ConnectionMode connMode     = event.connectionMode;
            ConnectionRecord network    = event.network;
            Accumulator accumulator     = event.accumulator;
            Object extras               = event.extras;
            if (networkType == NetworkType.WIFI){
                WifiNetwork wifiNetwork = (WifiNetwork)network;
                switch(connStatus){
                    case LINK_CONNECTING:
                        // Emits any session checkpoint left in prefs from an earlier connection
                        // before new state overwrites it.
                        flushPendingRecords();
                        // Connections in other modes start their records here; OS_CONN and
                        // UNINITIALIZED connections start them at RECEIVED_IP instead.
                        if (connMode != ConnectionMode.OS_CONN &&
                                connMode != ConnectionMode.UNINITIALIZED) {
                            beginConnection(event, wifiNetwork, true);
                        }
                        break;
                    case CHECKING_CONNECTVITY:
                        // A fresh AmIOn record is created for each connectivity check, so an
                        // earlier check's outcome does not carry over.
                        amIOnRecord = sessionRecord.new AmIOnRecord();
                        amIOnRecord .startTime = ConnectionInfo.getAmIOnTime(accumulator,true);
                        break;
                    case CONNECTED_WALLED:
                        Logger2.i(TAG,"connection walled");
                        // A captive portal is detected
                        if ((extras == null) || !(extras instanceof ConnectivityInfo)) {
                            amIOnRecord.authType = "captiveportal";
                            amIOnRecord.outcome = 1;
                            amIOnRecord.endTime = ConnectionInfo.getAmIOnTime(accumulator, false);
                        } else {
                            // when internet connectivity is lost, report captiveportal with outcome 0
                            ConnectivityInfo conInfo = (ConnectivityInfo)extras;
                            // With ConnectivityInfo extras, the walled state is reported only when
                            // connectivity was lost, and then with outcome 0. If connectivity was
                            // not lost, the AmIOn record is left as it was.
                            boolean internetConnectivity=conInfo.isInternetConnectivityLost();
                            if (internetConnectivity){
                                amIOnRecord.authType = "captiveportal";
                                amIOnRecord.outcome = 0;
                                amIOnRecord.endTime = ConnectionInfo.getAmIOnTime(accumulator, false);
                            }
                        }

                        // The login attempt may or may not succeed,
                        // so leave the loginResult at -1
                        if (authRecord != null) {
                            authRecord.loginResult = -1;
                        }
                        break;
                    case LOGGING_IN:
                        // A portal login starting closes the AmIOn check as a captive portal with
                        // outcome 1 and attaches it to the auth record straight away.
                        amIOnRecord.authType = "captiveportal";
                        amIOnRecord.outcome = 1;
                        amIOnRecord.endTime = ConnectionInfo.getAmIOnTime(accumulator,false);
                        authRecord.amIOnRecord = RecordUtils.buildAmIOnRecord(amIOnRecord,true,accumulator);
                        break;
                    case RECEIVED_IP:
                        if (connMode == ConnectionMode.OS_CONN ||
                                connMode == ConnectionMode.UNINITIALIZED) {
                            beginConnection(event, wifiNetwork, true);
                        }

                        // Pings Location Manager for update.  No promises, though.
                        requestLocationUpdate();
                        // Order matters: for OS connections, beginConnection first installs a
                        // fresh associationRecord and authRecord, and recordValidIp then fills
                        // them.
                        recordValidIp(accumulator, wifiNetwork);
                        break;
                    case IP_CONFIG_FAILED:
                    case ASSOCIATION_FAILED:
                        // Use auth info stored from existing OS connection
                        // If auth record is not available - do not create an Ip config fail record
                        if (authRecord != null) {
                            // Failure uses the connection end time in place of a DHCP time.
                            // Without an auth record there is nothing to attach it to, so nothing
                            // is recorded.
                            associationRecord.ipStatus = "FailedIP";
                            associationRecord.dhcpAcquiredTime = ConnectionInfo.getConnectionEndTime(accumulator);
                            boolean reportIp = ActivationState.getInstance(context).reportWiFiIP();
                            associationRecord.signalLevel = wifiNetwork.getSignalLevel();
                            associationRecord.ipRecord = RecordUtils.buildIpRecord(accumulator, reportIp);
                            authRecord.associationRecord = RecordUtils.buildAssociationRecord(associationRecord);
                            Logger2.i(TAG, wifiNetwork.toString());
                            sessionRecord.networkRecord = RecordUtils.buildNetworkRecord(wifiNetwork, accumulator);
                        } else {
                            Logger2.i(TAG, "Not creating the IP config failed information when OS connection association failed");
                        }
                        break;
                    case CONNECTED:
                        activeRecord.connectionMode = ConnectionInfo.getConnectionModeLabel(connMode, wifiNetwork);

                        // QoeInfo extras carry the qoe action code and the inherit source
                        if (extras != null && extras instanceof QoeInfo) {
                            QoeInfo qoeInfo = (QoeInfo)extras;
                            activeRecord.qoeActionCode = qoeInfo.getQoeActionCode();
                            authRecord.inheritSource = qoeInfo.getInheritSource();
                        }
                        String connectionStatus = RecordUtils.getConnStatusCode(accumulator);

                        if (connectionStatus != null) {
                            int loginResult = 0;

                            // The status code decides the auth type: any of the four inherited
                            // codes gives "inherited", personalCode gives "personal" and eapCode
                            // gives "8021x". Any other code keeps loginResult 0 and leaves
                            // authType as set earlier, for example "captiveportal". In that case
                            // the AmIOn record is not attached here, though its outcome and end
                            // time are still updated.
                            if (connectionStatus.equals(inheritedCodeA) ||
                                    connectionStatus.equals(inheritedCodeB) ||
                                    connectionStatus.equals(inheritedCodeC) ||
                                    connectionStatus.equals(inheritedCodeD)) {
                                loginResult = 1;
                                amIOnRecord.authType = "inherited";
                            } else if (connectionStatus.equals(personalCode)) {
                                loginResult = 1;
                                amIOnRecord.authType = "personal";
                            } else if (connectionStatus.equals(eapCode)) {
                                loginResult = 1;
                                amIOnRecord.authType = "8021x";
                            }
                            amIOnRecord.outcome = 1;
                            amIOnRecord.endTime = ConnectionInfo.getAmIOnTime(accumulator,false);
                            if (loginResult != 0) {
                                authRecord.amIOnRecord = RecordUtils.buildAmIOnRecord(amIOnRecord,false,accumulator);
                            }
                        }

                        // A login still pending at -1 (set by beginConnection, LOGIN_SUCCESS or a
                        // walled portal) counts as success now that the link is up. A 0 from
                        // LOGIN_FAILED stays as it is, and that auth record was already built.
                        if (authRecord.loginResult == -1) {
                            authRecord.loginResult = 1;
                            sessionRecord.authRecord = RecordUtils.buildAuthRecord(authRecord,accumulator);
                        }
                        // Order matters: the active record is written before authRecord is dropped
                        // and before the session opens. createActiveRecord also clears scanRecords
                        // and speedRecords, so the session starts without the scans the active
                        // record already carries.
                        createActiveRecord(accumulator, event.currentSessionId, event.baseSessionId, wifiNetwork);
                        authRecord = null;

                        // Schedule the next heartbeat record
                        scheduleHeartBeat();
                        // check if files should be uploaded when connected to wifi
                        uploadRecords();
                        // The session opens only if the same SSID or location-permission gate as
                        // createActiveRecord passes. If it does not, connectionState stays 2 and
                        // usageBuilder stays null, so a later DISCONNECTED takes the state-2
                        // branch instead of finishing a session.
                        startSessionRecord(wifiNetwork, accumulator, event.currentSessionId, event.baseSessionId);
                        break;
                    case LOGIN_FAILED:
                        // LOGIN_FAILED can arrive with no auth record, for example after CONNECTED
                        // cleared it, so one is created before the failure (0) is recorded and
                        // built.
                        if (authRecord == null) {
                            authRecord = sessionRecord.new AuthRecord();
                        }
                        authRecord.loginResult = 0;
                        sessionRecord.authRecord = RecordUtils.buildAuthRecord(authRecord, accumulator);
                        break;
                    case LOGIN_SUCCESS:
                        // The result is set once the connection is established.
                        authRecord.loginResult = -1;
                        break;
                    case AMION_FAILED:
                        // A failed connectivity check closes the AmIOn record with outcome 0 and
                        // attaches it at once.
                        amIOnRecord.outcome = 0;
                        amIOnRecord.endTime = ConnectionInfo.getAmIOnTime(accumulator,false);
                        authRecord.amIOnRecord = RecordUtils.buildAmIOnRecord(amIOnRecord,false,accumulator);
                        break;
                    case RE_LOGIN:
                        // RE_LOGIN closes the current session or connection the same way
                        // DISCONNECTED does. It then reopens one on the same network without the
                        // inactive-record flush, leaving connectionState 2 until the next
                        // CONNECTED.
                        if (sessionTimer != null) {
                            sessionTimer.cancel();
                        }
                        // Counters are brought up to date, and the cellular period and any VPN
                        // session are persisted, before the session record is built from them.
                        usageCounter.updateWifiTrafficCounter();
                        flushCellUsage();
                        flushVpnRecord();
                        if(usageBuilder != null) { // have been on wifi, so just add the usage record
                            Logger2.i(TAG, "HopOn Bssid size ", wifiNetwork.getHopOnAccessPointList().size());
                            addApRecords(wifiNetwork);
                            finishUsageRecord(accumulator, event.currentSessionId, event.baseSessionId);
                            wifiNetwork.clearHopOnAccessPoints();
                            usageBuilder = null;
                            usageCounter.resetWiFiCounter();
                        } else if (connectionState == 2) {
                            // Connected but never reached a session: a login still pending at this
                            // point is recorded as failed (0) before the active record is written.
                            if (authRecord != null && authRecord.loginResult == -1) {
                                authRecord.loginResult = 0;
                                sessionRecord.authRecord = RecordUtils.buildAuthRecord(authRecord, accumulator);
                            }
                            createActiveRecord(accumulator, event.currentSessionId, event.baseSessionId, wifiNetwork);
                            if (authRecord != null)
                                authRecord.loginResult = -1;
                        }
                        // No flush here: the network stays connected, so no inactive record and no
                        // battery record are written between the two sessions.
                        beginConnection(event, wifiNetwork,false);
                        recordValidIp(accumulator, wifiNetwork);
                        break;
                    case AUTO_DISCONNECT:
                    case USER_DISCONNECT:
                        // Only for a connection that has not yet opened a session. An auth record
                        // with a pending result and the current network record are prepared, so a
                        // later DISCONNECTED can write them into the active record.
                        if (connectionState == 2) {
                            if (authRecord == null) {
                                authRecord = sessionRecord.new AuthRecord();
                            }
                            authRecord.loginResult = -1;
                            Logger2.i(TAG, wifiNetwork.toString());
                            sessionRecord.networkRecord = RecordUtils.buildNetworkRecord(wifiNetwork, accumulator);
                        }
                        // If there is a reason, then get it.
                        if (extras != null && extras instanceof Integer) {
                            // An Integer extra is the disconnect reason. It goes into the
                            // active-record set and, if a session is open, into the session record
                            // as well.
                            sessionRecord.disconnectReason = (Integer)extras;
                            if (usageBuilder != null) {
                                usageBuilder.addWiFiDisconnectReason((Integer)extras);
                            }
                        }
                        break;
                    case NETWORK_REQUEST_BLOCKED:
                        authRecord.loginResult = -1;
                        break;
                    case DISCONNECTED:
                        // Same closing steps as RE_LOGIN, but the session ends for good.
                        // connectionState becomes 14 on every path, so the next connection flushes
                        // an inactive record first. The Wi-Fi counter is not reset here because
                        // recordValidIp resets it at the next IP.
                        if (sessionTimer != null) {
                            sessionTimer.cancel();
                        }
                        usageCounter.updateWifiTrafficCounter();
                        flushCellUsage();
                        flushVpnRecord();
                        if(usageBuilder != null) { // have been on wifi, so just add the usage record
                            Logger2.i(TAG, "HopOn Bssid size ", wifiNetwork.getHopOnAccessPointList().size());
                            addApRecords(wifiNetwork);
                            finishUsageRecord(accumulator, event.currentSessionId, event.baseSessionId);
                            wifiNetwork.clearHopOnAccessPoints();
                            usageBuilder = null;
                        } else if (connectionState == 2) {
                            // Connected but never in a session: a pending login becomes a failure
                            // (0) before the active record is written.
                            if (authRecord != null && authRecord.loginResult == -1) {
                                authRecord.loginResult = 0;
                                sessionRecord.authRecord = RecordUtils.buildAuthRecord(authRecord, accumulator);
                            }
                            // The active record is written now, the auth state is dropped, and the
                            // heartbeat that CONNECTED would have scheduled is scheduled here.
                            createActiveRecord(accumulator, event.currentSessionId, event.baseSessionId, wifiNetwork);
                            authRecord = null;
                            // Schedule the next heartbeat record
                            scheduleHeartBeat();
                        }
                        connectionState = 14;
                        break;
                    default:
                        break;
                }
            }else if (networkType == NetworkType.MDS){  // Cellular connection status
                // Cellular status only toggles mdsConnected; on disconnect, the cellular usage
                // period is closed into the stored cell records.
                switch(connStatus) {
                    case CONNECTED:
                        if (sessionTimer != null) {
                            sessionTimer.cancel();
                        }
                        mdsConnected = true;
                        break;
                    case DISCONNECTED:
                        mdsConnected = false;
                        flushCellUsage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Resets all per-connection state and seeds the active record from the connection's start
     * time, mode label, network, auth method and a scan record. With flushRecord set and
     * connectionState 14, it first closes the cellular-only period: cellular usage is persisted,
     * the heartbeat job is cancelled, a battery record is written, and an inactive record is
     * flushed with before_flush true. That flush reports stored cell usage even without scans.
     */
    private void beginConnection(ConnectionEvent event, WifiNetwork wifiNetwork, boolean flushRecord){
        if(flushRecord && connectionState == 14){
            flushMdsRecords();
            cancelHeartBeatJob();
            sendBatteryRecord();
            flushRecords(event.currentSessionId, event.baseSessionId, true);
        }
        ConnectionMode connMode = event.connectionMode;
        Accumulator accumulator = event.accumulator;
        connectionState = 2;
        String connectionMode = ConnectionInfo.getConnectionModeLabel(connMode, wifiNetwork);
        long startTime = ConnectionInfo.getConnectionStartTime(accumulator);
        AuthConfig authConfig = wifiNetwork.authConfig;
        String authMethod = authConfig != null ? RecordUtils.getAuthMethodFromNwRecord(authConfig) : "";
        // The new set and its inner records replace the old ones, so nothing from a previous
        // connection reaches this one's active record. loginResult starts at -1, meaning pending.
        sessionRecord = new SessionRecordSet();
        activeRecord = sessionRecord.new ActiveStartRecord();
        authRecord = sessionRecord.new AuthRecord();
        authRecord.loginResult = -1;
        activeRecord.startTime = startTime;
        activeRecord.connectionMode = connectionMode;
        activeRecord.networkRecord = RecordUtils.buildNetworkRecord(wifiNetwork,accumulator);
        //Get the network list from the shared file in case there are scans before a connection
        List<NetworkRecord> networkRecordList = RecordUtils.getNetworkRecordList(context);
        // With no stored network list, the scan record lists just the network being joined, so the
        // scan list is never empty.
        if (networkRecordList == null || networkRecordList.size() == 0) {
            networkRecordList = new ArrayList<NetworkRecord>();
            networkRecordList.add(activeRecord.networkRecord);
        }

        ScanListRecord scanList = RecordUtils.buildScanListRecord(networkRecordList);
        activeRecord.scanRecord = RecordUtils.buildScanRecord(scanList, buildGeoRecord(), mobileRecordProvider.getMobileRecord(), activityRecord);
        activeRecord.deviceRecord = deviceRecord;
        activeRecord.authMethod = authMethod;
        activeRecord.networkSourceType = getNetworkSourceType(wifiNetwork);
        associationRecord = sessionRecord.new AssociationRecord();
        associationRecord.startTime = startTime;
    }

    /**
     * Unpacks a posted perceptron event into onDemeterEvent; the no-connect reason is not passed
     * on.
     */
    private void onPerceptronEvent(DemeterPerceptronEvent event){
        onDemeterEvent(event.eventType, event.wifiNetworks, event.currentSessionId, event.baseSessionId);
    }

    private void onFlightInfoEvent(FlightInfoEvent event){
        FlightInfo flightInfo = event.flightInfo;
        int authMethod;
        // A fresh builder for each event, so provider ids and records from an earlier flight never
        // mix in.
        flightInfoBuilder = (FlightInfoRecord.Builder) ProfileModel.createBuilder(35);

        String airAuthProviderId = ConnectionInfo.getProviderId(flightInfo.getAuthenticationMethod());
        // The provider id of the auth method picks a branch: "GC.1" and "FLT.2" take the
        // GogoFlightInfo path, "FLT.1" takes the UnitedFlightInfo path, and any other id only
        // logs. Each branch casts flightInfo to its class; a mismatched class throws
        // ClassCastException, which onEvent catches and logs.
        switch(airAuthProviderId) {
            case "GC.1":
                authMethod = 0;
                break;
            case "FLT.1":
                authMethod = 2;
                break;
            case "FLT.2":
                authMethod = 1;
                break;
            default:
                authMethod = -1;
                break;
        }
        switch (authMethod) {
            case 0: // fall through...
            case 1:
                GogoFlightInfo gcr = (GogoFlightInfo)flightInfo;
                GogoFlightInfoRecord.Builder gogoInfoRecordBuilder = (GogoFlightInfoRecord.Builder) ProfileModel.createBuilder(36);
                gogoInfoRecordBuilder.addAbpVersion(gcr.getAbpVersion());
                gogoInfoRecordBuilder.addAirlineCode(gcr.getAirlineCode());
                gogoInfoRecordBuilder.addAirlineCodeIata(gcr.getAirlineCodeIata());
                gogoInfoRecordBuilder.addAirlineName(gcr.getAirlineName());
                gogoInfoRecordBuilder.addAbpVersion(gcr.getAbpVersion());
                gogoInfoRecordBuilder.addTailNumber(gcr.getTailNumber());
                gogoInfoRecordBuilder.addFlightNumberInfo(gcr.getFlightNumber());
                gogoInfoRecordBuilder.addServiceStatus(gcr.getServiceStatus());
                GogoFlightInfoRecord gogoFlightInfoRecord = gogoInfoRecordBuilder.build();
                flightInfoBuilder.addProviderId(airAuthProviderId);
                flightInfoBuilder.addGogoFlightInfoRecord(gogoFlightInfoRecord);
                // Flight info that arrives while no auth record exists, for example after
                // CONNECTED cleared it, is built but attached nowhere.
                if (authRecord == null) {
                    return;
                }
                authRecord.flightInfoRecord = flightInfoBuilder.build();
                break;
            case 2:
                UnitedFlightInfo unitedFlightInfo = (UnitedFlightInfo)flightInfo;
                UnitedFlightInfoRecord.Builder unitedInfoRecordBuilder = new UnitedFlightInfoRecord.Builder();
                unitedInfoRecordBuilder.setFlightGUID(unitedFlightInfo.getFlightGUID());
                unitedInfoRecordBuilder.setFlightNumber(unitedFlightInfo.getFlightNumber());
                unitedInfoRecordBuilder.setNoseNumber(unitedFlightInfo.getNoseNumber());
                unitedInfoRecordBuilder.setOriginIATA(unitedFlightInfo.getOriginIATA());
                unitedInfoRecordBuilder.setArrivalIATA(unitedFlightInfo.getArrivalIATA());
                unitedInfoRecordBuilder.setDepartureTime(unitedFlightInfo.getDepartureTime());
                unitedInfoRecordBuilder.setSynthetic(unitedFlightInfo.isSynthetic());
                flightInfoBuilder.addProviderId(airAuthProviderId);
                flightInfoBuilder.addUnitedFlightInfoRecord(unitedInfoRecordBuilder.build());
                if (authRecord == null) {
                    return;
                }
                authRecord.flightInfoRecord = flightInfoBuilder.build();
                break;
            default:
                Logger2.i(TAG, "Invalid Auth method! - ", airAuthProviderId);
                break;
        }
    }


    /**
     * Writes a battery record and schedules the next heartbeat, so each handled heartbeat keeps
     * the hourly cycle going.
     */
    private void onHeartBeatEvent(HeartBeatRecordEvent event){
        Logger2.i(TAG, "onHeartBeatRecordEvent..");
        sendBatteryRecord();
        scheduleHeartBeat();
    }

    private void onLocaleEvent(LocaleEvent event){
        synchronized(this){
            // Adds the new language to the shared device builder and rebuilds deviceRecord, so
            // records built afterwards carry the new locale.
            deviceRecordBuilder.addLanguage(event.locale);
            deviceRecord = deviceRecordBuilder.build();
        }
    }

    private void onProvisionEvent(ProvisionEvent event){
        synchronized(this){
            ProvisionState operationState = event.operationState;
            ProvisionResult result = event.result;

            // Only a completed and successful provisioning refreshes deviceRecord; other states
            // leave every record untouched.
            if (operationState == ProvisionState.PROVISION_COMPLETED &&
                    result == ProvisionResult.SUCCESS) {
                // Only update the device record, so we don't lose stuff
                deviceRecord = getDeviceRecord();
            }
        }
    }

    private void onSpeedTestEvent(SpeedTestEvent event){
        synchronized(this){
            // Builds one speed record per test. A null or non-Wi-Fi network is reported as
            // "Cellular" with the current mobile snapshot, and the mode is 1 for a user-triggered
            // test and 0 otherwise.
            SpeedRecord.Builder speedBuilder = (SpeedRecord.Builder)ProfileModel.createBuilder(29);

            speedBuilder.addTimeStamp(System.currentTimeMillis());
            speedBuilder.addStartTimeStamp(event.speedTestStats.getStartTime());

            String mediaType;
            if (event.network != null && event.network instanceof WifiNetwork) {
                mediaType = "Wi-Fi";
                speedBuilder.addMedia(mediaType);
                NetworkRecord networkRecord = RecordUtils.buildNetworkRecord((WifiNetwork) event.network, null);
                speedBuilder.addNetworkRecord(networkRecord);
            } else {
                mediaType = "Cellular";
                speedBuilder.addMedia(mediaType);
                speedBuilder.addMobileRecord(mobileRecordProvider.getMobileRecord());
            }

            speedBuilder.addGeoRecord(buildGeoRecord());
            speedBuilder.addMode(event.userTriggered ? 1 : 0);
            URL serverURL = event.speedTestStats.getLatencyServer();

            speedBuilder.addServerURL(serverURL != null ? serverURL.toString() : "");
            speedBuilder.addLatency(event.speedTestStats.getLatency());
            speedBuilder.addPacketLoss(event.speedTestStats.getPacketLossPercentage());
            speedBuilder.addTestType(event.testType);
            speedBuilder.addStatusCode(event.statusCode);
            // Throughput, byte and timing fields are added only when testType is above 0. With
            // testType 0, the record holds latency, packet loss and status only.
            if(event.testType > 0) {
                speedBuilder.addDownloadSpeed(event.speedTestStats.getAverageDownloadRate());
                speedBuilder.addUploadSpeed(event.speedTestStats.getAverageUploadRate());
                speedBuilder.addUploadDataBytes(event.speedTestStats.getUploadDataBytes());
                speedBuilder.addUploadTimeTaken(event.speedTestStats.getUploadTimeTaken());
                speedBuilder.addDownloadDataBytes(event.speedTestStats.getDownloadDataBytes());
                speedBuilder.addDownloadTimeTaken(event.speedTestStats.getDownloadTimeTaken());
            }
            speedBuilder.addEndTimeStamp(event.endTime);

            Logger2.i(TAG, "SpeedTest:", mediaType, "Stats = ", event.speedTestStats.toString(),
                    ", ", "Mode = ", event.userTriggered,
                    ", TestType = ", event.testType);

            speedRecords.add(speedBuilder.build());
            // The whole in-memory list is saved and then emptied. While on Wi-Fi, or with no
            // cellular link, the records stay in memory for the next active, inactive or session
            // record.
            if(mdsConnected && connectionState == 14){
                // Keep cellular speed test records for the next inactive record
                DemeterPrefs.saveSpeedRecords(context, speedRecords);
                speedRecords.clear();
            }


        }
    }

    /**
     * Runs every USAGE_RECORD_TRIGGER. It rewrites the cellular snapshot as the rolling last cell
     * record, which flushCellUsage later replaces with a stored record. It then checkpoints an
     * open Wi-Fi session and posts the next UsageCounterEvent. An exception before
     * scheduleUsageEvent ends the chain, because onEvent only logs it.
     */
    private void onUsageEvent(UsageCounterEvent event) {
        usageCounter.updateCellTrafficCounter();
        CellRecord cellRecord = RecordUtils.buildCellRecord(context, usageCounter);
        DemeterPrefs.saveLastCellRecord(context, cellRecord);
        if(connectionState == 30) {
            // A Wi-Fi session is in progress; save its usage so far.
            usageCounter.updateWifiTrafficCounter();
            finishWifiUsage();
        }
        scheduleUsageEvent();
    }

    /**
     * Checkpoints the open session into prefs without closing it. The end time is now, the
     * in-memory speed and scan lists are added without being cleared, and a pending rating is
     * added without being consumed. Nothing is written when no session is open.
     */
    private void finishWifiUsage() {
        if (usageBuilder == null) return;
        long curr_time = System.currentTimeMillis();
        usageBuilder.addEndTimeStamp(curr_time);

        usageBuilder.addSpeedRecords(speedRecords);
        usageBuilder.addScanRecords(scanRecords);

        usageBuilder.addWiFiUsageRecord(RecordUtils.buildWifiUsageRecord(usageCounter));
        usageBuilder.addEndTimeStamp(curr_time);
        if (pendingRating != null) {
            usageBuilder.addRating(pendingRating.rating);
        }
        usageBuilder.addDeviceRecord(deviceRecord);
        usageBuilder.addGeoRecord(buildGeoRecord());
        SessionRecord record = usageBuilder.build();
        if (record != null) {
            DemeterPrefs.saveSessionRecord(context, record);
        }
    }

    /**
     * True when no usage has been reported yet (lastUsageTime 0) or the last report was more than
     * 4 hours ago. For example, 3 hours ago gives false and 5 hours ago gives true.
     */
    private boolean shouldReportUsage() {
        if (lastUsageTime != 0 && (System.currentTimeMillis() - lastUsageTime) <= USAGE_REPORT_INTERVAL) {
            return false;
        }
        return true;
    }

    /**
     * START fills the open VPN session, and a failed start is persisted at once. UPDATE stores a
     * snapshot as the last VPN record without closing the session, and END persists and closes it.
     * Because flushVpnRecord leaves an empty session behind, an UPDATE or END that arrives after
     * the session was closed writes nothing.
     */
    private void onVpnActionEvent(VpnActionEvent event) {
        OMVpnActionEvent.VpnActionType actionType = event.actionType;
        VpnInfo vpnInfo;
        switch (actionType) {
            case START:
                vpnRecord.startTime = System.currentTimeMillis();
                vpnInfo = event.vpnInfo;
                if (vpnInfo != null) {
                    vpnRecord.host = vpnInfo.getHost();
                    vpnRecord.vpnName = vpnInfo.getVpnName();
                    vpnRecord.provider = vpnInfo.getProvider();
                    vpnRecord.vpnSource = vpnInfo.getVpnSource().toString().toLowerCase();
                }
                vpnRecord.connectionSuccess = event.connectionSuccess;
                vpnRecord.failureReason = StringUtils.isNullOrEmpty(event.failureReason) ? "" : event.failureReason;
                if (!event.connectionSuccess) {
                    flushVpnRecord();
                    return;
                }
                break;
            case UPDATE:
                vpnRecord.duration = event.duration;
                vpnRecord.bytesRx = event.bytesRx;
                vpnRecord.bytesTx = event.bytesTx;
                sendVpnRecord();
                return;
            case END:
                vpnRecord.duration = event.duration;
                vpnRecord.bytesRx = event.bytesRx;
                vpnRecord.bytesTx = event.bytesTx;
                flushVpnRecord();
                return;
        }
    }

    /**
     * Null types are rejected. RESTART folds the previous cached scan into scanRecords and, with
     * no Wi-Fi, flushes an inactive record once the list is too large; the new list then becomes
     * the cache. STOP folds the new list at once and flushes whenever there is no Wi-Fi
     * connection. Any other type only replaces the cache.
     */
    private void onDemeterEvent(DemeterEventType eventType, List<WifiNetwork> wifiNetworks,
                                String currentSessionId, String baseSessionId) {
        if (eventType == null) {
            Logger2.e(TAG, "event type cannot be null");
            return;
        }

        if (eventType == DemeterEventType.RESTART) {
            buildScanRecordFromCache();
            // Example: with connectionState 14, 12 scans whose JSON exceeds 716,800 bytes emit an
            // inactive record. Ten or fewer scans never do, because exceedsSizeLimit does not
            // measure them.
            if (connectionState == 14 && exceedsSizeLimit(scanRecords)) {
                flushRecords(currentSessionId, baseSessionId, false);
            }
        }

        // The event's own list object becomes the cache, and buildScanRecordFromCache later clears
        // that same list.
        cachedWifiNetworks = wifiNetworks;
        if (eventType == DemeterEventType.STOP) {
            buildScanRecordFromCache();
            if (connectionState == 14) {
                flushRecords(currentSessionId, baseSessionId, false);
            }
        }
    }

    // Called to create active record while on a probe
    private void createProbeRecord(SessionRecordSet sessionRecord,
                                     String currentSessionId, String baseSessionId) {
        Logger2.v(TAG, "createActiveRecord for Probe");
        // The caller's probe set gets the pending scans and a geo record and is written as an
        // active record under the probe's ids. The shared scan and speed lists are cleared
        // afterwards, so those scans leave the current connection's records.
        buildScanRecordFromCache();
        sessionRecord.scanRecords = new ArrayList<ScanRecord>(scanRecords);
        sessionRecord.geoRecord = buildGeoRecord();
        EncodableRecord record = RecordUtils.buildActiveRecord(sessionRecord);
        if (record != null) {
            String encodedRecord = record.toEncoded(activeRecordType);
            recordFileWriter.createRecordFile(context, activeRecordType, encodedRecord, currentSessionId, baseSessionId);
        }
        scanRecords.clear();
        speedRecords.clear();
    }

    // Called to create inactive record
    private void flushRecords(String currentSessionId, String baseSessionId,
                              boolean before_flush) {

        // Read first because, when before_flush is set, stored cell records alone justify an
        // inactive record, and the same list is what addUsageRecords reports.
        List<CellRecord> usageList = DemeterPrefs.getCellRecords(context);

        // Inactive record is needed for any of the following reasons:
        // * there are scan records
        // * flushing before a connection with stored cell records
        if ( !scanRecords.isEmpty() || ( before_flush && ( usageList != null && usageList.size() > 0) ) ) {
            // Scans and speed records are copied into the builder before clearScanRecords and
            // clear run, so the record keeps them.
            InactiveRecord.Builder builder = (InactiveRecord.Builder)ProfileModel.createBuilder(14);

            builder.addScanRecords(new ArrayList<ScanRecord>(scanRecords));

            addRatingRecord(builder);
            builder.addDeviceRecord(deviceRecord);

            //Get the list of speed records from the shared file in case there were manual speedtests before a connection
            addSpeedRecords(builder,speedRecords);
            clearScanRecords();
            speedRecords.clear();

            // Cell usage goes in only before a connection or when shouldReportUsage allows it;
            // otherwise it stays stored for a later record.
            addUsageRecords(builder,before_flush,usageList);
            addVpnRecords( builder );


            InactiveRecord newInactiveRecord = builder.build();
            EncodableRecord record = newInactiveRecord;
            String encodedRecord = record.toEncoded(inactiveRecordType);
            recordFileWriter.createRecordFile(context, inactiveRecordType, encodedRecord, currentSessionId, baseSessionId);
        }
    }

    /**
     * Count check first: 10 or fewer scans are never too large and are not serialized. Above that,
     * the list is serialized as a JSON array and its UTF-8 byte length is compared with
     * MAX_RECORD_FILE_SIZE.
     */
    private boolean exceedsSizeLimit (List<ScanRecord> scanRecords) {
        if (scanRecords.size() <= MAX_SCANS_DEMETER_EVENT_SIZE) {
            return false;
        }

        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < scanRecords.size(); ++i) {
            ScanRecord scan = scanRecords.get(i);
            jsonArray.put(scan.getJSONObject());
        }

        String record = jsonArray.toString();
        // Treated as too large when the size cannot be measured
        int recordLength = 716801;
        // recordLength starts at 716,801, one byte above the 716,800 limit, so the list counts as
        // too large if UTF-8 encoding throws. A null string counts as 0 bytes.
        if (record != null) {
            try {
                recordLength = record.getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                Logger2.e(TAG, "UnsupportedEncodingException:", e.getMessage());
            }
        } else {
            recordLength = 0;
        }
        if (recordLength > MAX_RECORD_FILE_SIZE) {
            return true;
        }
        return false;

    }

    /**
     * Returns 0 for Themis networks sourced from DNS or REST, 1 for Themis networks from the
     * cache, 2 for directory networks, and -1 otherwise, including Themis networks with any other
     * source. Themis is checked first, so a network that is both never gets 2.
     */
    private int getNetworkSourceType(WifiNetwork network) {
        int networkSourceType = -1;
        if (network.isThemisDefinedNetwork()) {
            ScanSource source = network.getThemisDataSource();
            if ((source == ScanSource.DNS) || (source == ScanSource.REST)) {
                networkSourceType = 0;
            } else if (source == ScanSource.CACHE) {
                networkSourceType = 1;
            }
        } else if (network.isDirectoryNetwork()) {
            networkSourceType = 2;
        }
        return networkSourceType;
    }

    /**
     * Merges a copy of the in-memory speed records with those stored in prefs as inactive speed
     * records, then clears the stored ones. The field is added only when the merged list is not
     * empty. Example: 2 in memory and 1 stored give 3 records.
     */
    private void addSpeedRecords(InactiveRecord.Builder builder, List<SpeedRecord> speedRecords) {
        ArrayList<SpeedRecord> newSpeedRecords = new ArrayList<SpeedRecord>();
        if ((speedRecords != null) && speedRecords.size() > 0) {
            newSpeedRecords = new ArrayList<SpeedRecord>(speedRecords);
        }
        List<SpeedRecord> inactiveSpeedRecords = DemeterPrefs.getInactiveSpeedRecords(context);
        if((inactiveSpeedRecords!= null) && inactiveSpeedRecords.size() > 0) {
            newSpeedRecords.addAll(inactiveSpeedRecords);
            DemeterPrefs.clearInactiveSpeedRecord(context);
        }
        if (newSpeedRecords.size() > 0 ) {
            builder.addSpeedRecords(newSpeedRecords);
        }
    }

    /**
     * -1 from prefs means no cellular rating is waiting; a stored rating is added once and then
     * cleared.
     */
    private void addRatingRecord(InactiveRecord.Builder builder) {
        //Get the rating from prefs in case there was a cellular rating before a connection
        int rating = DemeterPrefs.getInactiveCellularRating( context );
        if( rating != -1 ) {
            builder.addRating(rating);
            DemeterPrefs.clearInactiveCellularRating( context);
        }
    }

    /**
     * Does nothing when cellRecords is null, even if a last cell record exists. Otherwise it
     * appends the current snapshot, reports the list, clears the stored cell records, and records
     * the report time, which restarts the 4-hour window.
     */
    private void addUsageRecords(InactiveRecord.Builder builder,boolean beforeFlush, List<CellRecord> cellRecords) {
        // Usages are added when flushing before a connection,
        // or when 4 hours have passed since the last report
        if (beforeFlush || shouldReportUsage()) {
            if (cellRecords != null) {
                // Add in the current (unstored) record
                CellRecord demeterRecord = DemeterPrefs.getLastCellRecord(context);
                if(demeterRecord!= null) {
                    cellRecords.add(demeterRecord);
                }

                builder.addUsageRecords(cellRecords);

                // Now the Cell Records have been reported.  Don't auto-send them.
                // Also, note the report time.
                DemeterPrefs.clearCellRecords(context);
                lastUsageTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Moves persisted VPN records into the inactive record and clears them from prefs, so each is
     * reported once.
     */
    private void addVpnRecords(InactiveRecord.Builder builder) {
        List<VpnRecord> vpnRecords = DemeterPrefs.getVpnRecords( context);
        if( vpnRecords != null && vpnRecords.size() > 0 ) {
            builder.addVpnRecords( vpnRecords);
            DemeterPrefs.clearVpnRecords(context);
        }
    }


    /**
     * Adds one ApRecord for each hop-on access point of the session, each under the network's
     * SSID. The frequency becomes a string through Double.toString, so 2412 becomes "2412.0".
     */
    private void addApRecords(WifiNetwork wifiNetwork){
        List<WifiNetwork.HopOnAccessPoint> hopOnAccessPointList = wifiNetwork.getHopOnAccessPointList();
        for (WifiNetwork.HopOnAccessPoint hopOnAccessPoint : hopOnAccessPointList) {
            ApRecord.Builder apRecordBuilder = new ApRecord.Builder();
            apRecordBuilder.addSSID(wifiNetwork.getSSID());
            apRecordBuilder.addBSSID(hopOnAccessPoint.getBssid());
            apRecordBuilder.addFrequency(Double.toString(hopOnAccessPoint.getFrequency()));
            apRecordBuilder.addSignalStrength(hopOnAccessPoint.getSignalLevel());
            apRecords.add(apRecordBuilder.build());
        }

    }

    // Delete all records.
    static public void deleteDemeterRecords(Context context) {
        // Deletes every entry of the Demeter/Queued/Records directory one at a time, logging each
        // result. A failed delete is only logged, and any exception stops the loop and is logged.
        try {
            Logger2.i(TAG, "Delete demeter records");
            File recordDir = SdkUtil.getSubDirectory(context, "Demeter", "Queued/Records");
            if (recordDir != null && recordDir.exists() && recordDir.isDirectory()) {
                for (String listChild : recordDir.list()) {
                    File myFile = new File(recordDir + File.separator + listChild);
                    boolean deleted = myFile.delete();
                    Logger2.i(TAG,  "Deleted file:" + myFile + " :", deleted);
                }
            }
        } catch (Exception e) {
            Logger2.e(TAG, "Exception:" + e.getMessage());
        }
    }

    // Clear the scan records
    private void clearScanRecords() {
        if (scanRecords != null && scanRecords.size() > 0) {
            scanRecords.clear();
        }
    }

    // Builds a Geo Record object from the last location event
    private GeoRecord buildGeoRecord() {
        // Don't construct a geo record if no location is known
        if (locationInfo == null) {
            // The null check runs before the lock is taken; a fix that LocationHandler stores
            // after this check is picked up on the next call.
            return null;
        }
        synchronized(this) {
            GeoRecord.Builder geoBuilder = (GeoRecord.Builder) ProfileModel.createBuilder(1);

            geoBuilder.addTimeStamp(System.currentTimeMillis());
            geoBuilder.addLatitude(locationInfo.latitude);
            geoBuilder.addLongitude(locationInfo.longitude);
            geoBuilder.addSource(locationInfo.source);
            geoBuilder.addAccuracy(locationInfo.accuracy);
            long age = 0;

            // Age of the fix in nanoseconds. Above SDK 17, elapsedTime is subtracted from
            // elapsedRealtimeNanos, so it is taken as nanoseconds. Below that, it is taken as
            // milliseconds and the difference is converted, so 1,500 ms becomes 1,500,000,000 ns.
            if (Build.VERSION.SDK_INT > 17) {
                age = SystemClock.elapsedRealtimeNanos() - locationInfo.elapsedTime;
            } else {
                age = TimeUnit.NANOSECONDS.convert(SystemClock.elapsedRealtime() - locationInfo.elapsedTime, TimeUnit.MILLISECONDS);
            }

            geoBuilder.addAge(age);
            geoBuilder.addAltitude(locationInfo.altitude);
            geoBuilder.addBearing(locationInfo.bearing);
            geoBuilder.addSpeed(locationInfo.speed);

            Logger2.i(TAG, "Location:", "Age=", age,
                    ", Altitude=",locationInfo.altitude,
                    ", Bearing=",locationInfo.bearing,
                    ", Speed=",locationInfo.speed);

            // Side effect: every geo record built also moves lastKnownLocation, which
            // setPromiscuousStartLocation copies from.
            setLastKnownLocation( locationInfo.latitude, locationInfo.longitude );

            return geoBuilder.build();
        }
    }

    /**
     * Writes a heartbeat record with battery level, charging state, device, geo and mobile
     * snapshots, and the cell usage not yet sent in a heartbeat. On SDK 21 and up, the level is
     * read from BatteryManager as a capacity percentage. Below that, the last value from
     * BatteryStateReceiver is used. No session ids are passed to the writer.
     */
    private void sendBatteryRecord() {

        if (DeviceUtils.getAndroidSdkVersion() >= 21) {
            BatteryManager batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
            batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
        }

        BatteryRecord.Builder builder = (BatteryRecord.Builder)ProfileModel.createBuilder(37);
        builder.addTimeStamp(System.currentTimeMillis());
        builder.addDeviceRecord(getDeviceRecord());
        builder.addGeoRecord(buildGeoRecord());
        builder.addMobileRecord(mobileRecordProvider.getMobileRecord());

        builder.addBatteryLevel(batteryLevel);
        builder.addPlugIn(pluggedIn);
        List<CellRecord> usageList = collectNewCellUsage();
        if (usageList != null && usageList.size() > 0) {
            builder.addCellUsageRecord(usageList);
        }
        EncodableRecord record = builder.build();
        if(record != null) {
            String encodedRecord = record.toEncoded(heartbeatRecordType);
            recordFileWriter.createRecordFile(context, heartbeatRecordType, encodedRecord);
        }

    }

    /**
     * Gets an instance of the DemeterManager.
     * Returns null when demeter is disabled.
     *
     * @param context The Context.
     * @return the DemeterManager
     */
    static public DemeterManager getInstance(Context context) {
        // The disable flag is checked on every call, so a disabled build gets null even if an
        // instance was created earlier.
        boolean demeterDisabled = context.getResources().getBoolean(AppResources.disable_demeter);

        if (demeterDisabled) {
            Logger2.i(TAG, "not creating instance since demeter is disabled");
            return null;
        }

        // Created once. The constructor starts the loop, but initialize must still be called
        // before events are handled.
        if (instance == null) {
            instance = new DemeterManager(context);
        }
        return instance;
    }

    /**
     * Emits a session checkpoint left in prefs by startSessionRecord or finishWifiUsage, completed
     * with the stored cell usage and VPN records and written under the saved session ids. Prefs
     * are cleared only when a checkpoint existed; with none, nothing is written.
     */
    private void flushPendingRecords() {
        // getCellUsageList also sets lastUsageTime whenever stored cell records exist, even if no
        // checkpoint is found.
        List<CellRecord> usageList = getCellUsageList();
        List<VpnRecord> vpnRecordList = getVpnRecordList();

        EncodableRecord sessionRecord = DemeterPrefs.getSessionRecord(context, usageList, vpnRecordList);
        String currentSessionId = DemeterPrefs.getSessionId(context);
        String baseSessionId = DemeterPrefs.getBaseSessionId(context);

        if (sessionRecord != null) {
            DemeterPrefs.clearLastVpnRecord(context);
            DemeterPrefs.clearVpnRecords(context);
            DemeterPrefs.clearSessionRecord(context);
            DemeterPrefs.clearSessionIds(context);

            String encodedRecord = sessionRecord.toEncoded(sessionRecordType);
            recordFileWriter.createRecordFile(context, sessionRecordType, encodedRecord, currentSessionId, baseSessionId);
        }
    }

    /**
     * Closes the cellular usage period only if a cellular link was recorded as up, then marks it
     * down.
     */
    private void flushMdsRecords(){
        if(mdsConnected){
            flushCellUsage();
            mdsConnected = false;
        }
    }

    /**
     * Closes the current cellular period first, then returns the stored cell records that start
     * after the saved heartbeat timestamp, saving each taken start time in turn. Example: with 100
     * saved and stored starts 90, 120 and 150, it returns 120 and 150 and leaves 150 saved. The
     * stored list is not cleared.
     */
    private List<CellRecord> collectNewCellUsage(){
        long heartbeatTimestamp = DemeterPrefs.getHeartbeatTimestamp(context);
        List<CellRecord> usageList = new ArrayList<CellRecord>();
        flushCellUsage();
        List<CellRecord> demeterUsageList = DemeterPrefs.getCellRecords(context);
        if (demeterUsageList != null && demeterUsageList.size() > 0) {
            for (CellRecord cellRecord : demeterUsageList) {
                if (cellRecord.getStartTimeStamp() > heartbeatTimestamp) {
                    usageList.add(cellRecord);
                    DemeterPrefs.saveHeartbeatTimestamp(context, cellRecord.getStartTimeStamp());
                }
            }
        }
        return usageList;
    }


    /**
     * Returns the stored cell records plus the current unstored snapshot, or just the snapshot
     * when nothing is stored, or null when neither exists. Nothing is cleared from prefs, and
     * lastUsageTime is set only when a stored list exists.
     */
    private List<CellRecord> getCellUsageList(){
        List<CellRecord> usageList = DemeterPrefs.getCellRecords(context);
        CellRecord demeterRecord = DemeterPrefs.getLastCellRecord(context);
        if((usageList != null)){
            if(demeterRecord!= null) {
                usageList.add(demeterRecord);
            }
            lastUsageTime = System.currentTimeMillis();
        }else if(demeterRecord!= null){
            usageList = new ArrayList<CellRecord>();
            usageList.add(demeterRecord);
        }
        return usageList;
    }

    /**
     * Same merge for VPN records: the persisted list plus the last UPDATE snapshot, or only the
     * snapshot, or null. Nothing is cleared here.
     */
    private List<VpnRecord> getVpnRecordList(){
        List<VpnRecord> vpnRecordList = DemeterPrefs.getVpnRecords(context);
        VpnRecord latestVpnRecord = DemeterPrefs.getLastVpnRecord(context);
        if((vpnRecordList != null)){
            if(latestVpnRecord != null) {
                vpnRecordList.add(latestVpnRecord);
            }
        }else if(latestVpnRecord != null){
            vpnRecordList = new ArrayList<VpnRecord>();
            vpnRecordList.add(latestVpnRecord);
        }
        return vpnRecordList;
    }


    // Upload is allowed when the app is activated, or when more than
    // an hour has passed since the last upload.
    private boolean isUploadAllowed() {
        int state = ActivationState.getInstance(context).getAppActivatedState();
        long curr_time = System.currentTimeMillis();
        boolean allowUpload = false;

        if(state == 2) {
            allowUpload = true;
        } else {
            long lastUploadTime = ActivationState.getInstance(context).getLastDemeterUploadTime();
            long diff_time = curr_time - lastUploadTime;
            // Example: a last upload 59 minutes ago blocks the upload and one 61 minutes ago
            // allows it. This method only reads the last upload time and never updates it.
            if( diff_time > MIN_UPLOAD_INTERVAL ) {
                allowUpload = true;
            }
        }

        return allowUpload;
    }

    /**
     * Closes a cellular usage period. The counter is refreshed, its record is appended to the
     * stored list, the rolling last cell record is dropped, and the counter is reset so the next
     * period starts at zero.
     */
    private void flushCellUsage() {
        usageCounter.updateCellTrafficCounter();
        CellRecord cellRecord = RecordUtils.buildCellRecord(context, usageCounter);
        DemeterPrefs.saveCellRecord(context, cellRecord);
        DemeterPrefs.clearLastCellRecord(context);
        usageCounter.resetCellCounter();
    }

    /**
     * Persists the VPN session when it has a host or a name, stamping its end time now. It drops
     * the last UPDATE snapshot and replaces the session with an empty one.
     */
    private void flushVpnRecord(){
        if(!StringUtils.isNullOrEmpty(vpnRecord.host) || !StringUtils.isNullOrEmpty(vpnRecord.vpnName)){
            DemeterPrefs.clearLastVpnRecord(context);
            vpnRecord.endTime = System.currentTimeMillis();
            DemeterPrefs.saveVpnRecord(RecordUtils.buildVpnRecord(vpnRecord), context);
            vpnRecord = new VpnSession();
        }
    }

    /**
     * Each call posts one more delayed event. The chain started in initialize continues only
     * because onUsageEvent calls this again.
     */
    private void scheduleUsageEvent(){
        postDelayedEvent(new UsageCounterEvent(), USAGE_RECORD_TRIGGER);
    }

    /**
     * Writes the connection's active record when the SSID is valid or location permission is
     * granted; otherwise it only logs. It folds cached scans and copies scans, speed tests and a
     * geo record into the set, using the accumulator's connection end time. The session id field
     * gets the base id, while the file is written under both ids.
     */
    private void createActiveRecord(Accumulator accumulator, String currentSessionId, String baseSessionId, WifiNetwork wifiNetwork) {
        if( (wifiNetwork!=null) && (ConnectionManager.isValidSSID(wifiNetwork.getSSID())
                || ProviderUtils.isLocationPermissionApproved(context)) ) {
            Logger2.v(TAG, "createActiveRecord");
            buildScanRecordFromCache();
            activeRecord.sessionId = baseSessionId;
            activeRecord.networkSourceType = getNetworkSourceType(wifiNetwork);
            activeRecord.signalLevel = wifiNetwork.getSignalLevel();
            sessionRecord.activeStartRecord = RecordUtils.buildActiveStartRecord(activeRecord);
            sessionRecord.scanRecords = new ArrayList<ScanRecord>(scanRecords);
            sessionRecord.speedRecords = new ArrayList<SpeedRecord>(speedRecords);
            sessionRecord.geoRecord = buildGeoRecord();
            sessionRecord.endTime = ConnectionInfo.getConnectionEndTime(accumulator);
            // Falls back to a fresh network record when no earlier step captured one for this
            // connection.
            if (sessionRecord.networkRecord == null) {
                sessionRecord.networkRecord = RecordUtils.buildNetworkRecord(wifiNetwork, accumulator);
            }
            EncodableRecord record = RecordUtils.buildActiveRecord(sessionRecord);
            if (record != null) {
                String encodedRecord = record.toEncoded(activeRecordType);
                recordFileWriter.createRecordFile(context, activeRecordType, encodedRecord, currentSessionId, baseSessionId);
            }
            // The lists are cleared only on the record path, so when the gate fails the scans and
            // speed tests stay for a later record.
            scanRecords.clear();
            speedRecords.clear();
        } else{
            Logger2.i(TAG, "not creating active record because of no location permission");
        }
    }

    /**
     * Opens the Wi-Fi session behind the same gate as createActiveRecord. It creates a new session
     * builder, sets connectionState 30, takes the start time from the connection end time, and
     * writes an immediate checkpoint with end time now. The session ids are saved with the
     * checkpoint so flushPendingRecords can emit it under the right ids.
     */
    private void startSessionRecord(WifiNetwork wifiNetwork, Accumulator accumulator, String currentSessionId, String baseSessionId) {
        if( (wifiNetwork!=null) && (ConnectionManager.isValidSSID(wifiNetwork.getSSID())
                || ProviderUtils.isLocationPermissionApproved(context)) ) {
            usageBuilder = (SessionRecord.Builder) ProfileModel.createBuilder(30);

            // The Wi-Fi counter is refreshed before the first usage record is built.
            usageCounter.updateWifiTrafficCounter();
            connectionState = 30;

            long startTime = ConnectionInfo.getConnectionEndTime(accumulator);
            NetworkRecord nwRec = RecordUtils.buildNetworkRecord(wifiNetwork, accumulator);
            usageBuilder.addStartTimeStamp(startTime);
            usageBuilder.addNetworkRecord(nwRec);
            usageBuilder.addBaseSessionId(baseSessionId);
            usageBuilder.addDeviceRecord(deviceRecord);
            usageBuilder.addGeoRecord(buildGeoRecord());
            long curr_time = System.currentTimeMillis();
            usageBuilder.addEndTimeStamp(curr_time);
            usageBuilder.addScanRecords(scanRecords);
            usageBuilder.addWiFiUsageRecord(RecordUtils.buildWifiUsageRecord(usageCounter));
            usageBuilder.addEndTimeStamp(curr_time);
            SessionRecord record = usageBuilder.build();
            if (record != null) {
                DemeterPrefs.saveSessionIds(context, currentSessionId, baseSessionId);
                DemeterPrefs.saveSessionRecord(context, record);
            }
        } else{
            Logger2.i(TAG, "not creating session record because of no location permission");
        }
    }

    /**
     * Folds the cached scan list into one ScanRecord with the current geo, mobile and activity
     * snapshots. An empty cache adds nothing, and the cache is cleared after use so each scan is
     * folded once.
     */
    private void buildScanRecordFromCache(){
        if(cachedWifiNetworks.isEmpty()){
            Logger2.i(TAG, "CachedWifiNetworks list is empty");
            return;
        }
        List<NetworkRecord> networkRecordList = RecordUtils.buildNetworkRecordList(new ArrayList<WifiNetwork>(cachedWifiNetworks));
        ScanListRecord scanListRecord = RecordUtils.buildScanListRecord(networkRecordList);
        ScanRecord scanRecord = RecordUtils.buildScanRecord(scanListRecord, buildGeoRecord(), mobileRecordProvider.getMobileRecord(), activityRecord);
        if(scanRecords != null) {
            scanRecords.add(scanRecord);
        }
        cachedWifiNetworks.clear();
    }

    /**
     * Posted by ProvisionCallback; carries only the state and result that onProvisionEvent checks.
     */
    private class ProvisionEvent extends Event{
        ProvisionState operationState;
        ProvisionResult result;

        public ProvisionEvent(ProvisionState operationState, ProvisionResult result){
            super("ProvisionEvent");
            this.operationState = operationState;
            this.result         = result;
        }
    }

    /**
     * Carries the default locale read when the bus event arrived, not any value from the bus
     * event.
     */
    private class LocaleEvent extends Event{
        private String locale;

        public LocaleEvent(String locale){
            super("LocaleEvent");
            this.locale = locale;
        }
    }

    /**
     * Has no payload; its arrival alone triggers the periodic usage work in onUsageEvent.
     */
    private class UsageCounterEvent extends Event {
        UsageCounterEvent () {
            super("UsageCounterIncrementEvent");
        }
    }

    private class FlightInfoEvent extends Event {
        private final FlightInfo flightInfo;

        FlightInfoEvent(final FlightInfo flightInfo) {
            super("FlightInfoEvent");
            this.flightInfo = flightInfo;
        }
    }

    /**
     * Copy of a connection progress event with final fields, so the loop thread reads values fixed
     * when the bus event arrived.
     */
    private class ConnectionEvent extends Event{
        private final ConnectionStatus status;
        private final ConnectionRecord network;
        private final ConnectionMode connectionMode;
        private final NetworkType networkType;
        private final int statusCode;
        private final Accumulator accumulator;
        private final String currentSessionId;
        private final String baseSessionId;
        private final Object extras;


        ConnectionEvent(ConnectionStatus status,
                        ConnectionRecord network,
                        ConnectionMode connectionMode,
                        NetworkType networkType,
                        int statusCode,
                        Accumulator accumulator,
                        String currentSessionId,
                        String baseSessionId,
                        Object extras) {
            super("ConnectionEvent");
            this.status          = status;
            this.network         = network;
            this.connectionMode  = connectionMode;
            this.networkType     = networkType;
            this.statusCode      = statusCode;
            this.accumulator     = accumulator;
            this.currentSessionId = currentSessionId;
            this.baseSessionId   = baseSessionId;
            this.extras          = extras;
        }
    }

    private class HeartBeatRecordEvent extends Event{
        HeartBeatRecordEvent(){
            super("HeartBeatRecordEvent");
        }
    }

    /**
     * Wraps a perceptron event; onPerceptronEvent reads its type, network list and session ids.
     */
    private class DemeterPerceptronEvent extends Event{
        private final List<WifiNetwork> wifiNetworks;
        private final String currentSessionId;
        private final String baseSessionId;
        private final DemeterEventType  eventType;
        private final int noConnectReason;

        public DemeterPerceptronEvent(List<WifiNetwork> wifiNetworks, String currentSessionId,
                                      String baseSessionId, DemeterEventType eventType,
                                      int reason) {
            super("DemeterPerceptronEvent");
            this.wifiNetworks = wifiNetworks;
            this.currentSessionId = currentSessionId;
            this.baseSessionId = baseSessionId;
            this.eventType = eventType;
            this.noConnectReason = reason;
        }
    }

    /**
     * Fields mirror OMVpnActionEvent. Duration and byte counts are read only for UPDATE and END.
     */
    private class VpnActionEvent extends Event{
        private OMVpnActionEvent.VpnActionType actionType;
        private VpnInfo vpnInfo;
        private boolean connectionSuccess;
        private String failureReason;
        private double duration;
        private double bytesTx;
        private double bytesRx;

        private VpnActionEvent(OMVpnActionEvent.VpnActionType actionType, VpnInfo vpnInfo, boolean connectionSuccess, String failureReason,
                               double duration, double bytesTx, double bytesRx){
           super("VpnActionEvent");
            this.actionType = actionType;
            this.vpnInfo = vpnInfo;
            this.connectionSuccess = connectionSuccess;
            this.failureReason = failureReason;
            this.duration = duration;
            this.bytesTx = bytesTx;
            this.bytesRx = bytesRx;
        }
    }

    /**
     * Wraps a finished speed test. Its network decides Wi-Fi or cellular media in
     * onSpeedTestEvent.
     */
    private class SpeedTestEvent extends Event{
        private final TestStats speedTestStats;
        private final int       testType;
        private final boolean   userTriggered;
        private final int       statusCode;
        private final ConnectionRecord network;
        private final long endTime;

        SpeedTestEvent(TestStats speedTestStats,
                       int testType,
                       boolean userTriggered,
                       ConnectionRecord network,
                       long endTime,
                       int statusCode) {
            super("SpeedTestEvent");
            this.speedTestStats = speedTestStats;
            this.testType       = testType;
            this.userTriggered  = userTriggered;
            this.statusCode     = statusCode;
            this.network        = network;
            this.endTime        = endTime;
        }
    }

    /**
     * Registered by registerPowerReceiver for power connected, power disconnected and battery
     * changed, but only ACTION_BATTERY_CHANGED updates the fields.
     */
    public class BatteryStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                return;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            //true when charging or full
            pluggedIn = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            // The raw EXTRA_LEVEL is stored without dividing by EXTRA_SCALE, or -1 when it is
            // absent. On SDK 21 and up, sendBatteryRecord replaces it before use.
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        }
    }

    /**
     * On SDK 21 and up, cancels the job by its id. On older systems, it cancels the alarm only
     * when scheduleHeartBeat has created one in this process.
     */
    public void cancelHeartBeatJob(){
        if (DeviceUtils.getAndroidSdkVersion() >= 21) {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            scheduler.cancel(HEARTBEAT_JOB_ID);
        } else {
            if (alarmManager != null) {
                alarmManager.cancel(heartbeatIntent);
            }
        }
    }

    /**
     * Asks the location layer for a forced update over the bus. Any result arrives later through
     * LocationHandler, so records built right after this still use the previous fix.
     */
    private void requestLocationUpdate() {
        OMLocationRequestEvent locationRequestEvent = new OMLocationRequestEvent(0, 0, true);
        locationRequestEvent.setForceUpdate(true);
        EventBus.getInstance().broadcast(locationRequestEvent);
    }

    /**
     * Replaces the activity snapshot used by scan records. Each probable activity becomes an entry
     * with the converted activity type and confidence rank. The record also carries the moving
     * flag, the detection time and the event's elapsed-realtime value.
     */
    private class ActivityUpdateHandler extends EventSubscriber<OMActivityUpdateEvent> {
        @Override
        public void onEvent(OMActivityUpdateEvent event) {
            synchronized(DemeterManager.this) {
                List<ProbableActivity> probableActivities = event.getProbableActivities();
                boolean isMoving = MotionDetector.isMoving();
                activityRecordBuilder = new ActivityRecord.Builder();
                activityRecordBuilder.addMoving(isMoving);
                for (int i = 0; i < probableActivities.size(); i++) {
                    ProbableActivity probableActivity = probableActivities.get(i);
                    int detectedActivity = ConnectionInfo.getDetectedActivity(probableActivity.getActivityType());
                    int confidence = ConnectionInfo.getActivityRank(probableActivity.getConfidence());
                    ActivityEntry.Builder builder = new ActivityEntry.Builder();
                    builder.addConfidence(confidence);
                    builder.addDetectedActivity(detectedActivity);
                    ActivityEntry activityEntry = builder.build();
                    activityRecordBuilder.addRecord(activityEntry);
                }
                long timeStamp = event.getDetectionTime();
                activityRecordBuilder.addTimeStamp(timeStamp);
                long endTimeStamp = event.getElapsedRealTimeMillis();
                activityRecordBuilder.addEndTimeStamp(endTimeStamp);
                activityRecord = activityRecordBuilder.build();
            }
        }
    }

    /**
     * A Wi-Fi rating waits in pendingRating, with SSID and BSSID, for the next finished session,
     * and a later Wi-Fi rating replaces it. Any other network type is saved to prefs as the
     * inactive cellular rating, replacing an older one, for addRatingRecord to report.
     */
    private class UserRatingHandler extends EventSubscriber<UserRatingEvent> {
        @Override
        public void onEvent(UserRatingEvent event) {
            synchronized(DemeterManager.this) {
                Logger2.i(TAG, "onRatingEvent");
                if (event != null && event.getNetworkType()!=null) {
                    pendingRating = new NetworkRating(event.getNetworkType(),event.getRating());
                    if(pendingRating.networkType == NetworkType.WIFI){
                        pendingRating.ssid  = event.getSsid();
                        pendingRating.bssid = event.getBssid();
                    }else{
                        DemeterPrefs.clearInactiveCellularRating(context);
                        DemeterPrefs.saveInactiveCellularRating(context, pendingRating.rating );
                        pendingRating = null;
                    }
                }
            }
        }
    }

    /**
     * Copies the bus event into a ConnectionEvent and posts it, so connection handling runs on the
     * loop thread instead of the bus thread.
     */
    private class ConnectionProgressHandler extends EventSubscriber<OMConnectionProgressEvent> {
        @Override
        public void onEvent(OMConnectionProgressEvent event) {
            if(event != null){
                ConnectionEvent connEvent =
                        new ConnectionEvent(
                                event.getStatus(),
                                event.getNetwork(),
                                event.getConnectionMode(),
                                event.getNetworkType(),
                                event.getStatusCode(),
                                event.getAccumulator(),
                                event.getCurrentSessionId(),
                                event.getBaseSessionId(),
                                event.getExtras());
                postEvent(connEvent);
            }
        }
    }

    /**
     * Moves heartbeat handling onto the loop thread, where onHeartBeatEvent writes the battery
     * record and reschedules.
     */
    private class HeartBeatHandler extends EventSubscriber<OMHeartBeatRecordEvent>{
        @Override
        public void onEvent(OMHeartBeatRecordEvent event) {
            HeartBeatRecordEvent recordEvent = new HeartBeatRecordEvent();
            postEvent(recordEvent);
        }
    }

    private class VpnActionHandler extends EventSubscriber<OMVpnActionEvent>{
        @Override
        public void onEvent(OMVpnActionEvent event) {
            // The lock is held only while posting; the VPN state itself changes later on the loop
            // thread.
            synchronized(DemeterManager.this) {
                VpnActionEvent vpnEvent =
                        new VpnActionEvent(
                                event.getActionType(),
                                event.getVpnInfo(),
                                event.isConnectionSuccess(),
                                event.getFailureReason(),
                                event.getDuration(),
                                event.getBytesTx(),
                                event.getBytesRx());
                postEvent(vpnEvent);
            }
        }
    }

    private class FlightInfoHandler extends EventSubscriber<FlightInfoAvailableEvent> {
        @Override
        public void onEvent(final FlightInfoAvailableEvent event) {
            FlightInfoEvent flightInfoEvent =
                    new FlightInfoEvent(event.getFlightInfo());
            postEvent(flightInfoEvent);
        }
    }

    private class PerceptronHandler extends EventSubscriber<OMDemeterPerceptronEvent> {
        @Override
        public void onEvent(OMDemeterPerceptronEvent event) {
            DemeterPerceptronEvent demeterEvent =
                    new DemeterPerceptronEvent(event.getWifiNetworkList(),
                            event.getCurrentSessionId(),
                            event.getBaseSessionId(),
                            event.getEventType(),
                            event.getNoConnectReason());
            postEvent(demeterEvent);
        }
    }

    /**
     * Latitude and longitude strings are parsed with Double.parseDouble outside the lock, so a
     * malformed string throws from this subscriber before any state changes. Only storing the new
     * fix is locked.
     */
    private class LocationHandler extends EventSubscriber<OMLocationEvent> {
        @Override
        public void onEvent(OMLocationEvent event) {
            if (event != null) {
                LocationFix fix = new LocationFix();
                fix.latitude = Double.parseDouble(event.getLat());
                fix.longitude = Double.parseDouble(event.getLong());
                fix.source = event.getProvider();
                fix.accuracy = event.getAccuracy();
                fix.elapsedTime = event.getElapsedRealTime();
                fix.altitude = event.getAltitude();
                fix.bearing = event.getBearing();
                fix.speed =event.getSpeed();
                synchronized(DemeterManager.this) {
                    locationInfo = fix;
                }
            }
        }
    }

    /**
     * Bridges the provisioning registrar to the loop: the callback only posts a ProvisionEvent.
     */
    private class ProvisionCallback implements EventRegistrar.Listener {
        @Override
        public void onProvisionCallback(OMProvisionEvent event) {
            Logger2.i(TAG, "onProvisionCallback");
            if(event != null){
                ProvisionState operationState = event.getOperationState();
                ProvisionResult result        = event.getResult();
                ProvisionEvent provisionEvent = new ProvisionEvent(operationState, result);
                postEvent(provisionEvent);
            }
        }
    }

    private class LocaleHandler extends EventSubscriber<OMLocaleEvent> {
        @Override
        public void onEvent(OMLocaleEvent event) {
            Logger2.i(TAG, "received locale change event");
            if (event != null) {
                // The locale is read from the JVM default when the event arrives, not taken from
                // the bus event.
                String device_locale = java.util.Locale.getDefault().toString();
                LocaleEvent localeEvent = new LocaleEvent(device_locale);
                postEvent(localeEvent);
            }
        }
    }

    /**
     * Refreshes deviceRecord only while an active preference profile exists. A
     * WifiOperationException is logged and leaves the record unchanged.
     */
    private class PreferenceProfileHandler extends EventSubscriber<OMPreferenceProfileChangeEvent> {
        @Override
        public void onEvent(OMPreferenceProfileChangeEvent event) {
            try {
                SmcProfileManager prefProfile = DeviceCheckFactory.getSMCPreferenceProfileManager();
                if (prefProfile != null && prefProfile.getActive() != null) {
                    synchronized(DemeterManager.this) {
                        deviceRecord = getDeviceRecord(); //Update device record with preference profile information
                    }
                }
            } catch (WifiOperationException e) {
                Logger2.w(TAG, "Error in PreferenceProfileChangeReceiver", e.toString());
            }
        }
    }

    private class SpeedTestHandler extends EventSubscriber<OMSpeedTestCompleteEvent> {
        @Override
        public void onEvent(OMSpeedTestCompleteEvent event) {
            if (event != null) {
                SpeedTestEvent speedTestEvent =
                        new SpeedTestEvent(event.getSMCSpeedTestStats(),
                                event.getTestType(),
                                event.getIsUserTriggered(),
                                event.getNetwork(),
                                event.getEndTime(),
                                event.getStatusCode());

                postEvent(speedTestEvent);
            }
        }
    }

    /**
     * For a successful probe, builds a separate SessionRecordSet from the probe's accumulator and
     * writes it at once as an active record with connection mode "probe". The live connection's
     * auth, association and session records are left alone, though the shared scan and speed lists
     * are cleared. Runs on the bus thread under the manager lock, and any exception is logged and
     * dropped.
     */
    private class ThemisProbeHandler extends EventSubscriber<OMThemisProbeEvent> {
        @Override
        public void onEvent(OMThemisProbeEvent event) {
            synchronized(DemeterManager.this) {
                try {
                    if (event != null && event.getCompletionType() == OMThemisProbeEvent.ProbeCompletionType.SUCCESSFUL){
                        Logger2.d(TAG, "OMThemisProbeDoneEvent received ");
                        Accumulator accumulator = event.getAccumulator();
                        WifiNetwork wifiNetwork = event.getProbingNetwork();
                        String currentSessionId = event.getSessionId();
                        // Both ids come from the same probe session id.
                        String baseSessionId = event.getSessionId();

                        String authMethod = String.valueOf(event.getAuthMethod());
                        authMethod = AccessProcedureUtil.getAccessProcedure(authMethod);

                        SessionRecordSet probeSessionRecord = new SessionRecordSet();
                        SessionRecordSet.ActiveStartRecord mActiveRecord = probeSessionRecord.new ActiveStartRecord();
                        mActiveRecord.startTime = System.currentTimeMillis();
                        mActiveRecord.connectionMode = "probe";
                        mActiveRecord.sessionId = currentSessionId;
                        mActiveRecord.signalLevel = wifiNetwork.getSignalLevel();
                        mActiveRecord.networkRecord = RecordUtils.buildNetworkRecord(wifiNetwork,accumulator);

                        mActiveRecord.scanRecord = RecordUtils.buildScanRecord(RecordUtils.buildScanListRecord(RecordUtils.getNetworkRecordList(context)),
                                buildGeoRecord(), mobileRecordProvider.getMobileRecord(), activityRecord);
                        mActiveRecord.deviceRecord = deviceRecord;
                        mActiveRecord.authMethod = authMethod;
                        mActiveRecord.networkSourceType = getNetworkSourceType(wifiNetwork);

                        SessionRecordSet.AssociationRecord assocRecord = probeSessionRecord.new AssociationRecord();
                        assocRecord.startTime = ConnectionInfo.getConnectionStartTime(accumulator);
                        probeSessionRecord.activeStartRecord = RecordUtils.buildActiveStartRecord(mActiveRecord);

                        assocRecord.ipStatus = "ValidIP";
                        boolean reportIp = ActivationState.getInstance(context).reportWiFiIP();
                        assocRecord.ipRecord = RecordUtils.buildIpRecord(accumulator, reportIp);
                        assocRecord.dhcpAcquiredTime = ConnectionInfo.getDhcpAcquiredTime(accumulator);

                        SessionRecordSet.AuthRecord probeAuthRecord = probeSessionRecord.new AuthRecord();
                        // The login result comes from the accumulator, and the inherit source is
                        // set to the accumulator's connection status code.
                        probeAuthRecord.loginResult = ConnectionInfo.getLoginResult(accumulator);
                        probeSessionRecord.authRecord = RecordUtils.buildAuthRecord(probeAuthRecord, accumulator);
                        probeSessionRecord.authRecord.inheritSource = ConnectionInfo.getConnectionStatusCode(accumulator);
                        assocRecord.signalLevel = wifiNetwork.getSignalLevel();
                        probeSessionRecord.authRecord.associationRecord = RecordUtils.buildAssociationRecord(assocRecord);
                        probeSessionRecord.networkRecord = RecordUtils.buildNetworkRecord(wifiNetwork,accumulator) ;

                        SessionRecordSet.AmIOnRecord amIOnData = probeSessionRecord.new AmIOnRecord();
                        amIOnData.startTime = ConnectionInfo.getAmIOnTime(accumulator, true);
                        amIOnData.authType = "captiveportal";
                        amIOnData.outcome = 1;
                        amIOnData.endTime = ConnectionInfo.getAmIOnTime(accumulator, false);
                        probeSessionRecord.authRecord.amIOnRecord = RecordUtils.buildAmIOnRecord(amIOnData, true, accumulator);
                        // The end time is the accumulator's ProbeEndTime when positive, otherwise
                        // the current time.
                        long lastProbeTimestamp = ValueUtils.getLong(accumulator.getValue("ProbeEndTime"));
                        if(lastProbeTimestamp > 0)
                            probeSessionRecord.endTime = lastProbeTimestamp;
                        else {
                            probeSessionRecord.endTime = System.currentTimeMillis();
                        }
                        createProbeRecord(probeSessionRecord, currentSessionId, baseSessionId);
                    }
                } catch (Exception e) {
                    Logger2.e(TAG, e);
                }
            }
        }
    }

    /**
     * Stores the open VPN session as the last VPN record without closing it. Both name and host
     * must be set, unlike flushVpnRecord, which needs only one of them.
     */
    private void sendVpnRecord(){
        if(!StringUtils.isNullOrEmpty(vpnRecord.vpnName) && !StringUtils.isNullOrEmpty(vpnRecord.host)){
            vpnRecord.endTime = System.currentTimeMillis();
            DemeterPrefs.saveLastVpnRecord(RecordUtils.buildVpnRecord(vpnRecord), context);
        }
    }

    /**
     * provisionSubscriber must already exist when this runs, which initialize ensures by creating
     * it first.
     */
    private void registerSubscribers(){
        // Provisioning module event
        provisionSubscriber.register(new ProvisionCallback());

        // Demeter listens to a lot of events
        EventBus bus = EventBus.getInstance();
        bus.subscribe(OMPreferenceProfileChangeEvent .class, new PreferenceProfileHandler());
        bus.subscribe(OMConnectionProgressEvent .class, new ConnectionProgressHandler());
        bus.subscribe(OMLocaleEvent.class, new LocaleHandler());
        bus.subscribe(OMDemeterPerceptronEvent.class, new PerceptronHandler());
        bus.subscribe(OMLocationEvent.class, new LocationHandler());
        bus.subscribe(OMThemisProbeEvent.class, new ThemisProbeHandler());
        bus.subscribe(OMSpeedTestCompleteEvent.class, new SpeedTestHandler());
        bus.subscribe(OMActivityUpdateEvent.class, new ActivityUpdateHandler());
        bus.subscribe(UserRatingEvent.class, new UserRatingHandler());
        bus.subscribe(OMVpnActionEvent.class, new VpnActionHandler());
        bus.subscribe(FlightInfoAvailableEvent.class, new FlightInfoHandler());
        bus.subscribe(OMHeartBeatRecordEvent.class, new HeartBeatHandler());
    }

    /**
     * Guarded so the receiver is registered once per manager, however often the alarm path
     * reschedules.
     */
    private void registerHeartBeatReceiver(){
        if (heartbeatReceiver != null) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        HeartbeatReceiver receiver  = new HeartbeatReceiver();
        context.registerReceiver(receiver, filter);
        heartbeatReceiver = receiver;
    }

    /**
     * Registers a new BatteryStateReceiver on every call; only initialize calls it.
     */
    private void registerPowerReceiver(){
        IntentFilter batteryFilter = new IntentFilter();
        batteryFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        batteryFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        batteryFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        BatteryStateReceiver batteryStateReceiver = new BatteryStateReceiver();
        context.registerReceiver(batteryStateReceiver, batteryFilter);
    }


    /**
     * Schedules the next heartbeat about an hour ahead. On SDK 21 and up, a persisted job under
     * HEARTBEAT_JOB_ID runs between 1 hour and 1 hour 5 minutes from now, and scheduling again
     * replaces any pending job. Below 21, a one-shot wakeup alarm fires after 1 hour of elapsed
     * realtime.
     */
    private void scheduleHeartBeat() {
        if (DeviceUtils.getAndroidSdkVersion() >= 21) {
            ComponentName component = new ComponentName(context, HeartbeatRecordService.class);
            JobInfo.Builder builder = new JobInfo.Builder(HEARTBEAT_JOB_ID, component);
            builder.setPersisted(true);
            builder.setMinimumLatency(HEARTBEAT_RECORD_INTERVAL);
            builder.setOverrideDeadline(HEARTBEAT_RECORD_INTERVAL + HEARTBEAT_JOB_FIX_MINUTE);
            builder.setRequiresCharging(false);
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

            int code = scheduler.schedule(builder.build());
            if (code == JobScheduler.RESULT_SUCCESS) {
                Logger2.i(TAG, "HeartBeatRecord job scheduled!");
            } else {
                Logger2.e(TAG, "Fail to Schedule HeartBeatRecord job!");
            }
        } else {
            // Older devices use an alarm instead of a job.
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // 0 serves as both the PendingIntent request code and its flags.
            final int SCHEDULE_TIME = 0;
            Intent heartBeatAlarmIntent = new Intent(context, HeartbeatAlarmReceiver.class);
            heartbeatIntent = PendingIntent.getBroadcast(context, SCHEDULE_TIME, heartBeatAlarmIntent, SCHEDULE_TIME);
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + HEARTBEAT_RECORD_INTERVAL, heartbeatIntent);
            registerHeartBeatReceiver();
        }
    }

    private void uploadRecords() {
        if (isUploadAllowed()) {
            // isUploadAllowed gates the upload, and an upload thread that is still running
            // suppresses a second one.
            if ( (uploadThread == null) || (!uploadThread.isAlive()) ) {
                uploadThread = new NamedThread(new UploadRunnable(this), demeterThreadId);
                uploadThread.start();
                Logger2.i(TAG, "uploadRecords");
            }
        }
    }

    /**
    * Initialize the Demeter system.
    *
    * @param testMode Test mode variable passed to RecordFileWriter.
    */
    public void initialize(boolean testMode) {

        // Order matters: the writer, registrar, timer and device builder are created before
        // registerSubscribers lets events in, and getDeviceRecord needs deviceRecordBuilder.
        recordFileWriter = new RecordFileWriter(testMode, context);
        provisionSubscriber = new EventRegistrar();
        sessionTimer = new SessionTimer(context);
        recordCache = new PerceptronController(context);

        this.lastKnownLocation = new Location("");
        promiscuousStartLocation = new Location("");

        deviceRecordBuilder = (DeviceRecord.Builder) ProfileModel.createBuilder(0);
        registerSubscribers();
        deviceRecord = getDeviceRecord();
        mobileRecordProvider = new MobileRecordProvider(context);
        CellRecord demeterRecord = DemeterPrefs.getLastCellRecord(context);
        // Move a leftover last cell record into the stored cell records.
        if(demeterRecord != null){
            // A last cell record left in prefs is moved into the stored list, so the first usage
            // event does not overwrite it before it is reported.
            DemeterPrefs.saveCellRecord(context, demeterRecord);
            DemeterPrefs.clearLastCellRecord(context);
        }
        registerPowerReceiver();
        // Starts the 5-minute usage chain and the first heartbeat.
        scheduleUsageEvent();
        scheduleHeartBeat();

    }

    public boolean isPromiscuousMode() {
        return promiscuousMode;
    }

    // Event loop that all demeter events get posted to
    @Override
    protected void onEvent(Event event) {
        // Dispatches by event class and ignores unknown classes. Every handler runs inside one
        // try, so an exception is logged with its stack trace and the loop goes on to the next
        // event.
        if (event == null) {
            return;
        }
        try{
            Logger2.v(TAG, "onEvent:", event.getName());
            if(event instanceof ConnectionEvent){
                onConnectionEvent((ConnectionEvent)event);
            }else if(event instanceof LocaleEvent){
                onLocaleEvent((LocaleEvent)event);
            }else if(event instanceof ProvisionEvent){
                onProvisionEvent((ProvisionEvent)event);
            }else if(event instanceof SpeedTestEvent){
                onSpeedTestEvent((SpeedTestEvent)event);
            }else if(event instanceof UsageCounterEvent){
                onUsageEvent((UsageCounterEvent)event);
            }else if(event instanceof VpnActionEvent){
                onVpnActionEvent((VpnActionEvent)event);
            }else if(event instanceof DemeterPerceptronEvent){
                onPerceptronEvent((DemeterPerceptronEvent)event);
            }else if(event instanceof HeartBeatRecordEvent){
                onHeartBeatEvent((HeartBeatRecordEvent)event);
            } else if(event instanceof FlightInfoEvent){
                onFlightInfoEvent((FlightInfoEvent)event);
            }
        }catch(Exception e){
            Logger2.e(TAG, "Exception: occurred on event ", event.getName(), e.getMessage());
            Logger2.e(TAG, Logger2.getStackTraceString(e));
        }
    }

    public void setDemeterMode(boolean mode) {
        this.promiscuousMode = mode;
    }

    /**
     * Changes the Location instance that getLastKnownLocation returns, so a caller holding it sees
     * later updates.
     */
    public void setLastKnownLocation(double latitude, double longitude) {
        lastKnownLocation.setLatitude( latitude );
        lastKnownLocation.setLongitude( longitude );
    }

    public Location getLastKnownLocation() {
        return this.lastKnownLocation;
    }

    public Location getPromiscuousStartLoc(){
        return this.promiscuousStartLocation;
    }

    public String getPromiscuousStartTime(){
        return this.promiscuousStartTime;
    }

    public void updateDeviceRecord() {
        Logger2.i(TAG, "Updating device record");
        synchronized(this) {
            deviceRecord = getDeviceRecord();
        }
    }

    public void setPromiscuousStartTime(){
        // Uses a US-locale format in the default time zone, so the digits and separators do not
        // depend on the device language.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        this.promiscuousStartTime = f.format (Calendar.getInstance().getTime());
    }

    /**
     * Copies the coordinates rather than the object, so later location updates do not move the
     * start location.
     */
    public void setPromiscuousStartLocation(){
        if(this.lastKnownLocation != null) {
            this.promiscuousStartLocation.setLatitude(this.lastKnownLocation.getLatitude());
            this.promiscuousStartLocation.setLongitude(this.lastKnownLocation.getLongitude());
        }
    }

    /**
     * Builds a device record through the shared deviceRecordBuilder from activation state, locale,
     * OS release, directory profile, telephony operator, permission and battery-optimization
     * flags, build info and the active preference profile. The flags are 1 or 0 on Android M and
     * up, and -1 below, where the check is not made.
     */
    public DeviceRecord getDeviceRecord() {
        String deviceId;
        int appState = ActivationState.getInstance(context).getAppActivatedState();
        Logger2.i(TAG, "applicationState = ", appState);

        // If we are not activated, use a dummy value
        if( appState == 0 ) {
            deviceId = "123456789";
        } else {
            deviceId = DeviceUtils.getSecuredDeviceId(context);
        }


        String locale = java.util.Locale.getDefault().toString();
        String androidRelease = DeviceUtils.getAndroidRelease();
        DirectoryManager qa = DirectoryManager.getInstance(context);
        String profileId = qa.getProfileID();
        String profileVersion = qa.getProfileVersion();

        // An empty directory profile version becomes "V0"; otherwise it is prefixed with V, so "3"
        // becomes "V3" because a width of 1 adds no padding.
        profileVersion = (StringUtils.isNullOrEmpty(profileVersion) ? "V0" : String.format("V%1s", profileVersion));

        // Without a TelephonyManager, both operator fields stay "-1".
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operatorName = "-1";
        String simOperator = "-1";
        if (tm != null) {
            operatorName = tm.getNetworkOperatorName();
            simOperator = tm.getSimOperator();
        }

        DeviceData deviceData = new DeviceData();
        deviceData.networkOperatorName = operatorName;
        deviceData.simOperator = simOperator;

        LocationPermission locationPermission = LocationPermission.getInstance(context);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(locationPermission.hasLocationPermission()){
                deviceData.locationPermission = 1;
            }else{
                deviceData.locationPermission = 0;
            }
        }else{
            deviceData.locationPermission = -1;
        }


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName)) {
                deviceData.batteryOptimizationIgnored = 1;
            } else {
                deviceData.batteryOptimizationIgnored = 0;
            }
        } else {
            deviceData.batteryOptimizationIgnored = -1;
        }

        deviceData.deviceId = deviceId;
        deviceData.productName = productName;
        deviceData.productVersion = productVersion;
        deviceData.locale = locale;
        deviceData.androidRelease = androidRelease;
        deviceData.profileId = profileId;
        deviceData.profileVersion = profileVersion;
        deviceData.manufacturer = Build.MANUFACTURER;
        deviceData.model = Build.MODEL;
        deviceData.appVersion = "1.15.0.1028";
        deviceData.packageName = packageName;

        // uuid is set only when it is non-empty; otherwise deviceData keeps its default value.
        String myUuid = DsPreferences.getInstance(context).getUuid();
        if (!StringUtils.isNullOrEmpty(myUuid))
            deviceData.uuid = myUuid;

        try {
            // A WifiOperationException only drops the profile fields; the record is still built
            // and returned.
            SmcProfileManager prefProfile = DeviceCheckFactory.getSMCPreferenceProfileManager();
            if (prefProfile != null) {
                SmcProfile active = prefProfile.getActive();
                if (active != null) {
                    deviceData.smcProfileId = active.getID();
                    deviceData.smcProfileVersion = active.getVersion();
                    deviceData.smcProfileName = active.getName();
                    // The type string is read through a cast, which needs the active profile to be
                    // a PreferenceProfile.
                    deviceData.smcProfileType = ((PreferenceProfile) active).getStrType();
                }
            }
        } catch (WifiOperationException e) {
            Logger2.e(TAG, "SMCException:", e.getMessage());
        }

        return RecordUtils.buildDeviceRecord(deviceRecordBuilder, deviceData);

    }

    /**
     * A rating of -1 means none. ssid and bssid are filled only for Wi-Fi ratings, since other
     * ratings go straight to prefs.
     */
    private class NetworkRating{
        private int rating = -1;
        private NetworkType networkType;
        private String ssid;
        private String bssid;

        NetworkRating(NetworkType networkType, int rating){
            this.networkType = networkType;
            this.rating      = rating;
        }
    }


}
