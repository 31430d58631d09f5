/*
 * Wraps one static hotspot core that every OMDSHotspot instance shares. Creating or reinitializing
 * an instance runs HotspotInit under mSyncObj. HotspotInit loads or creates a device id kept in
 * DsPreferences, then builds the core once, with the initialized flag guarding it. Each init also
 * subscribes a listener that copies location events into this instance's fields, which
 * LocationUpdateTask reads on another thread. Most other methods delegate directly to mDSHotspot,
 * so they need a successful init first. The encoded getters URL-encode as UTF-8 and return null
 * when anything throws.
 */
package com.cytaren.ds;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import app.device.Logger2;
import app.device.NamedThread;
import app.device.DeviceInfo;
import app.policy.DsPreferences;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;

import com.devicescape.hotspot.core.CoreUtils;
import com.devicescape.hotspot.core.Hotspot;
import com.devicescape.hotspot.core.HotspotSessionReporter;
import com.devicescape.hotspot.core.SSID;
import com.cytaren.proguard.NonObfuscateable;
import com.sollevel.events.OMLocationEvent;
import com.sollevel.osplugin.OSPluginManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public class OMDSHotspot implements NonObfuscateable {
    /**
     * Lock held while HotspotInit sets the shared static state; it is static, so all instances
     * share it.
     */
    public static Object mSyncObj = new Object();
    /**
     * Fetched lazily from OSPluginManager by isGPSProviderEnabled and cached for later calls.
     */
    static LocationManager locationManager;
    /**
     * Static, so each init overwrites it for every instance with the newest context.
     */
    static Context appContext;
    /**
     * Null until the first successful HotspotInit; a failed reinit leaves the previous core in
     * place.
     */
    public static Hotspot mDSHotspot;
    /**
     * Set only after the core is constructed; cleared on failure or by reinitHotspot, which forces
     * a new core.
     */
    private static boolean initialized;
    public static final String mLicence = "YOUR-DEVICESCAPE-LICENSE-KEY";
    /**
     * Filled on each init by removing every hyphen from mLicence, e.g. "A-B-C" becomes "ABC".
     */
    public String mLicenseStripped;
    public static String deviceId;
    public static String mLocaleStr;
    public static String mModel;
    public String mCountryCode;
    /**
     * hotspotLogin returns DS_CONNECT_OK or DS_CONNECT_ERROR, hotspotDisconnect returns
     * DS_LOGOUT_OK or DS_CONNECT_ERROR, and hotspotSetDSRegistered sends DS_CONNECT_REG_COMPLETE.
     */
    public static final int DS_CONNECT_LOGIN_STARTED = 90;
    public static final int DS_CONNECT_LOGIN_FAILED = 100;
    public static final int DS_CONNECT_OK = 50;
    public static final int DS_CONNECT_REG_PENDING = 151;
    public static final int DS_ACCOUNT_INVALID_PASSWORD = 204;
    public static final int DS_ACCOUNT_EXISTS = 0;
    public static final int DS_ACCOUNT_DOES_NOT_EXIST = 419;
    public static final int DS_CONNECT_NO_CREDENTIALS = 102;

    public static final int DS_CONNECT_OK_NO_LOGIN = 52;
    public static final int DS_CONNECT_REG_COMPLETE = 150;

    public static final int DS_CONNECT_REG_ERROR = 152;

    public static final int DS_CONNECT_OK_NO_LOGIN_NOTICE = 53;

    public static final int DS_CONNECT_NEED_BOTH = 105;
    public static final int DS_CONNECT_NEED_USERNAME = 103;
    public static final int DS_CONNECT_NEED_PASSWORD = 104;
    public static final int DS_CONNECT_OK_NOTICE = 51;
    public static final int DS_CONNECT_NOTICE = 54;
    public static final int DS_CONNECT_NEED_TC_ACCEPT = 106;

    public static final int DS_CONNECT_REG_UNKNOWN = 153;
    public static final int DS_CONNECT_REG_PENDING_ALREADY_REG = 154;

    public static final int DS_CONNECT_ERROR = 255;
    public static final int DS_LOGOUT_OK = 20;

    /**
     * Written by LocationEventListener. Empty strings and a null altitude mean no location has
     * arrived yet.
     */
    String latitude = "";
    String longitude = "";
    Double altitude;
    float accuracy;
    
    /**
     * Hotspot class variables
     */
    private static final String HOTSPOT = "HotspotService";

    private static String statusMessage = null;

    /**
     * Initialize Hotspot
     * 
     * @param appContext
     */
    public OMDSHotspot(Context appContext) {
        HotspotInit(appContext);
    }

    /**
     * Locale, model and country are refreshed on every call, but the device id and the core are
     * set up only while initialized is false. The event subscription after the lock is added on
     * every call, each new listener bound to this instance.
     */
    private void HotspotInit(Context ctx) {
        synchronized (mSyncObj) {
            appContext = ctx;
            Hotspot.initLogging(appContext);

            mLicenseStripped = mLicence.replaceAll("-", "");

            final Locale aLocale = Locale.getDefault();
            // Stored in the form Locale.toString gives, e.g. "en_US", and URL-encoded later by
            // hotspotLocaleEncoded.
            mLocaleStr = (null != aLocale) ? aLocale.toString() : null;

            mModel = Build.MODEL;

            mCountryCode = aLocale.getCountry();

            // Guards against building a second core while one exists.
            if (!initialized) {
                try {
                    // Retrieving deviceId
                    deviceId = DsPreferences.getPrefDeviceId(appContext);
                    // Null means no id has been stored. A new secured id is generated and saved,
                    // and the registered flag is cleared so registration starts over for that id.
                    if (deviceId == null) {
                        Log.i("OM.DS.OMDSHotspot", "Device id is null so generating it");
                        // A newly generated deviceId means the device is not
                        // registered yet.
                        DsPreferences.getInstance(ctx).setDsRegistered(false);
                        deviceId = DeviceInfo.getSecuredDeviceId(appContext);
                        // Store the new deviceId into DsPreferences
                        DsPreferences.setPrefDeviceId(appContext, deviceId);
                    }
                } catch (Exception e) {
                    Logger2.e("OM.DS.OMDSHotspot", e.getMessage());
                }

                if (deviceId != null) {
                    try {
                        Logger2.i("OM.DS.OMDSHotspot", "Deviceid :", deviceId);
                        Hotspot.DeviceIdentifiers id = new Hotspot.DeviceIdentifiers();
                        id.operatorName = null;
                        id.deviceId = deviceId;
                        // Pipe-separated host configuration string passed unchanged to the core
                        // constructor.
                        String apiHost = "https|" + "dsipsw.net" + "|" + "dsipsw.net" + "|" + "dsipsl.net"
                                + "|" + "dsipsc.net";

                        Hotspot.CoreConfiguration config = new Hotspot.CoreConfiguration();
                        config.logUploadMode = 1;
                        config.maxGreyShade = 14;

                        // If this throws, initialized stays false and mDSHotspot is not replaced.
                        mDSHotspot = new Hotspot(appContext, mLicence, id, config, apiHost, false);
                        initialized = true;
                        HotspotLog.i("OM.DS.OMDSHotspot", "deviceId: " + deviceId);
                    } catch (Exception e) {
                        initialized = false;
                        Log.e("OM.DS.OMDSHotspot", String.valueOf(e.getMessage()));
                        Logger2.e("OM.DS.OMDSHotspot", e.getMessage());
                    }
                } else {
                    initialized = false;
                    HotspotLog.e("OM.DS.OMDSHotspot", "Cannot proceed: no deviceId");
                }

            } else {
                HotspotLog.e("OM.DS.OMDSHotspot", "Hotspot is already initialized");
            }
        }
        
        /*
         * Subscribe to location events; the latest location is kept for
         * hotspotLocationUpdate.
         */
        EventBus.getInstance().subscribe(OMLocationEvent.class, new LocationEventListener());

    }

    /**
     * Listens for location events and stores the latest location
     */
    private class LocationEventListener extends EventSubscriber<OMLocationEvent> {

        /**
         * Null events are ignored. The fields are written on the event thread and read later by
         * LocationUpdateTask.
         */
        @Override
        public void onEvent(OMLocationEvent locationEvent) {
            if (locationEvent != null) {
                latitude = locationEvent.getLat();
                longitude = locationEvent.getLong();
                altitude = locationEvent.getAltitude();
                accuracy = locationEvent.getAccuracy();
            }
        }
    }

    /**
     * Calls the core easy wifi network enable with the flag set to false.
     */

    private boolean hotspotEasywifiNetworkEnable() {
        return mDSHotspot.hotspotEasywifiNetworkEnable(101268, false);
    }

    public static void hotspotLog(String tag, String msg) {
        HotspotLog.i(tag, msg);
    }

    // Hotspot logging functions
    public static void hotspotLogStackTrace(String tag, Exception ex) {
        // Prints the whole trace into a string so it can go through hotspotLog as one message.
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        hotspotLog(tag, "Trace: " + writer.toString());
    }

    public static void hotspotLogStackTrace(String tag, Throwable ex) {
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        hotspotLog(tag, "Trace: " + writer.toString());
    }

    /**
     * Logs to the Android log and to the hotspot core log
     */
    public static class HotspotLog {
        /**
         * Synchronized on the HotspotLog class, so entries from different threads reach both logs
         * one at a time. Only the Android tag gets the "@" and current-millis suffix; the core log
         * gets the plain tag.
         */
        public static synchronized void log(int level, String tag, String message) {
            Log.println(level, tag + "@" + System.currentTimeMillis(), message);
            Hotspot.hotspotLog(tag, message);
        }

        public static void i(String tag, String message) {
            log(Log.INFO, tag, message);
        }

        public static void e(String tag, String message) {
            log(Log.ERROR, tag, message);
        }
    }

    /**
     * hotspotSetRegistration function is used to call core SetRegistration
     * 
     * @param status
     */
    private void hotspotSetRegistration(int status) {
        mDSHotspot.hotspotSetRegistration(appContext, status);
    }

    /**
     * hotspotLocationUpdate calls core DSHotspot location update API with
     * location details
     */
    public void hotspotLocationUpdate() {
        (new NamedThread(new LocationUpdateTask(this), "SMC.UpdateDSLocation")).start();
    }

    /**
     * Login function is used to login to DSHotspot core after user connected to
     * DevicesScape SSID
     * 
     * @param wifiManager
     * @return status
     */
    public int hotspotLogin(WifiManager wifiManager) {
        // The caller must pass a non-null WifiManager; an exception here is not caught.
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int status = DS_CONNECT_ERROR;
        if (wifiInfo != null) {
            // Login needs both an SSID and a BSSID; if either is missing, the core is not called
            // and the result is DS_CONNECT_ERROR.
            if (wifiInfo.getSSID() != null && wifiInfo.getBSSID() != null) {
                HotspotLog.i("OM.DS.OMDSHotspot", "Calling hotspotLogin");
                SSID ssid = new SSID(wifiInfo);
                CoreUtils.stripBssid(wifiInfo.getBSSID());
                mDSHotspot.hotspotLogin(wifiInfo);
                hotspotLog("OMDSHotspot Hotpotlogin called for ", "SSID=<" + ssid.getString() + ">");
                // Set once the core login call returns; it does not come from a result of the
                // core.
                status = DS_CONNECT_OK;
            } else {
                hotspotLog(HOTSPOT, "Not doing login for null ssid or bssid");
                status = DS_CONNECT_ERROR;
            }
        } else {
            HotspotLog.e("OM.DS.OMDSHotspot", "hotspotLogin: getConnectionInfo returned null");
            status = DS_CONNECT_ERROR;
        }
        return status;
    }

    /**
     * Returns false when no LocationManager can be obtained.
     */
    static boolean isGPSProviderEnabled(Context ctx) {
        boolean isProviderEnabled = false;
        if (locationManager == null) {
            locationManager = OSPluginManager.getInstance(ctx).getLocationManagerInstance();
        }
        if (locationManager != null)
            isProviderEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return isProviderEnabled;
    }

    /**
     * hotspotSetDSRegistered used to set the DS_registered state to core
     */
    public void hotspotSetDSRegistered() {
        // Sends the registration-complete status (150) to the core with the saved context.
        hotspotSetRegistration(DS_CONNECT_REG_COMPLETE);
    }

    /**
     * Ends the core session, then reports the end of the session. An exception from either step
     * gives DS_CONNECT_ERROR instead of DS_LOGOUT_OK.
     */
    public int hotspotDisconnect() {
        int status;
        try {
            mDSHotspot.hotspotDisconnect(false);
            HotspotSessionReporter hr = new HotspotSessionReporter(appContext, true);
            hr.sessionEnded();
            status = DS_LOGOUT_OK;
        } catch (Exception e) {
            Log.e("OM.DS.OMDSHotspot", String.valueOf(e.getMessage()));
            status = DS_CONNECT_ERROR;
        }
        return status;
    }

    /**
     * Any exception from the upload, including a null core, is swallowed, so callers never see an
     * error.
     */
    public void hotspotUploadLogs() {
        try {
            mDSHotspot.hotspotUploadLogs();
        } catch (Exception e) {

        }
    }

    public String hotspotCountryCode() {
        return mCountryCode;
    }

    /**
     * e.g. "Pixel 7" encodes to "Pixel+7"; a null model makes encode throw, giving null.
     */
    public String hotspotModelEncoded() {
        String value = null;
        try {
            value = URLEncoder.encode(mModel, "UTF-8");
        } catch (Exception e) {

        }
        return value;
    }

    public String hotspotLocaleEncoded() {
        String value = null;
        try {
            // e.g. "en_US" stays "en_US"; null when no default locale was found.
            value = URLEncoder.encode(mLocaleStr, "UTF-8");
        } catch (Exception e) {

        }
        return value;
    }

    public boolean hotspotSetDnsServers(List<InetAddress> serverList) {
        return mDSHotspot.hotspotSetDnsServers(serverList);
    }


    public String hotspotTypeStr() {
        return mLicenseStripped;
    }

    /**
     * Always returns null.
     */
    public String hotspotPlainKeyStr() {
        return null;
    }

    public String hotspotEncKeyStr() {
        return mDSHotspot.hotspotKeyStr();
    }

    public String hotspotUuid() {
        return mDSHotspot.hotspotUuid();
    }

    public String hotspotKeyStrEncoded() {
        return null;
    }

    /**
     * Removes newlines before encoding, so "ab\ncd" is sent as "abcd"; a null key throws and gives
     * null.
     */
    public String hotspotEncKeyStrEncoded() {
        String value = null;
        try {
            String key = hotspotEncKeyStr();
            key = key.replaceAll("\n", "");
            value = URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {

        }
        return value;
    }

    public String hotspotTypeStrEncoded() {
        String value = null;
        try {
            value = URLEncoder.encode(mLicenseStripped, "UTF-8");
        } catch (Exception e) {

        }
        return value;
    }

    public String hotspotUuidEncoded() {
        String value = null;
        try {
            value = URLEncoder.encode(hotspotUuid(), "UTF-8");
        } catch (Exception e) {

        }
        return value;
    }

    public long hotspotGetSequence() {
        return mDSHotspot.hotspotGetSequence();
    }

    public String hotspotGetSig() {
        return mDSHotspot.hotspotGetSig();
    }

    /**
     * Returns the signature as the core gives it; any exception, such as a null core, yields null.
     */
    public String hotspotSigEncoded() {
        String value = null;
        try {
            value = hotspotGetSig();
        } catch (Exception e) {

        }
        return value;
    }

    public String hotspotCountryCodeEncoded() {
        String value = null;
        try {
            value = URLEncoder.encode(mCountryCode, "UTF-8");
        } catch (Exception e) {

        }
        return value;
    }

    /**
     * Before API 21 the answer is always false. Otherwise any supported 64-bit ABI containing
     * "64", such as "arm64-v8a", makes it true, and an empty list keeps it false.
     */
    public boolean is64Bit() {
        boolean is64Bit = false;
        if (Build.VERSION.SDK_INT >= 21) {
            for (String str : Build.SUPPORTED_64_BIT_ABIS) {
                if (str.contains("64")) {
                    is64Bit = true;
                    break;
                }
            }
        }
        return is64Bit;
    }

    /**
     * Get Devicescape SSID Terms and Conditions(TC).
     * 
     * @param bytesrep
     * @param bssid
     * @return string with TC
     */
    public String hotspotGetTC(byte[] bytesrep, String bssid) {
        return mDSHotspot.hotspotGetTC(bytesrep, bssid);
    }

    /**
     * accepts Devicescape Terms and Conditions(TC).
     * 
     * @param bytesrep
     * @param bssid
     * @return true, if the TC accepted, false otherwise
     */
    public boolean hotspotAcceptTC(byte[] bytesrep, String bssid) {
        boolean tc = mDSHotspot.hotspotAcceptTC(bytesrep, bssid);
        return tc;
    }

    /**
     * Accepts the Terms and Conditions(TC) for the given SSID.
     * 
     * @param ssid
     * @return true, if the TC accepted, false otherwise
     */
    public boolean _acceptTC(SSID ssid) {
        boolean result = false;
        // Passes the SSID bytes and the BSSID to hotspotAcceptTC; only a true result from the core
        // is logged.
        if (hotspotAcceptTC(ssid.getBytes(), ssid.getBssid())) {
            hotspotLog("OM.DS.OMDSHotspot", "acceptTC succeeded");
            result = true;
        }
        return result;
    }

    /**
     * Clearing the flag first makes HotspotInit build a fresh core, and subscribe another
     * listener.
     */
    public void reinitHotspot(Context ctx) {
        initialized = false;
        HotspotInit(ctx);
    }

    /**
     * True only while the last init built a core and no reinit has cleared it since.
     */
    public boolean isHotSpotInitialized() {
        return initialized;
    }

}
