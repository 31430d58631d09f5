/*
 * Gathers device, platform, app, optional account, entitlement and service-config details into one
 * JSON object and writes it as deviceSnapshotLog.json in the app's private LOG directory,
 * replacing any earlier copy. createSnapshot writes the file: it calls the private builders one
 * after another and nests each returned object under its own key. The builders log and swallow
 * JSON errors and return what they had filled in, so one bad field usually costs a key rather than
 * the whole snapshot. Anything that escapes a builder ends in createSnapshot's catch, which logs
 * it and writes nothing. createSnapshot is synchronized on the class, so two callers never write
 * the file at once.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import app.core.AppStrings;
import app.policy.ActiveProfileManager;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.policy.DsPreferences;

import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.entitlements.Entitlement;
import com.sollevel.entitlements.EntitlementEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes a device snapshot and writes it as JSON into the app's log directory.
 */
public class DeviceSnapshot {

    /**
     * Tag passed to every Logger2 call in this class.
     */
    private static final String TAG = "OM.DeviceSnapshotLog";
    /**
     * Joined with jsonFileExt in createSnapshot to form one fixed file name, so each snapshot
     * overwrites the previous one.
     */
    private static final String jsonFileBaseName = "deviceSnapshotLog";
    private static final String jsonFileExt = ".json";
    /**
     * SimpleDateFormat keeps mutable state between calls; this instance is used only by
     * buildAppInfo, which runs only inside the synchronized createSnapshot.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.US);

    /**
     * These Build getters turn a null field into "" so callers can put the result into JSON
     * without a null check.
     */
    public static String getManufacturer() {
        return StringUtils.null2Empty(Build.MANUFACTURER);
    }

    public static String getModel() {
        return StringUtils.null2Empty(Build.MODEL);
    }

    public static String getDevice() {
        return StringUtils.null2Empty(Build.DEVICE);
    }

    static String getHardware() {
        return StringUtils.null2Empty(Build.HARDWARE);
    }

    static String getProduct() {
        return StringUtils.null2Empty(Build.PRODUCT);
    }

    static String getDisplay() {
        return StringUtils.null2Empty(Build.DISPLAY);
    }

    /**
     * Unlike the other getters, a null or empty board becomes "unknown" rather than "".
     */
    static String getBoard() {
        String board = Build.BOARD;
        if (StringUtils.isNullOrEmpty(board)) {
            board = "unknown";
        }
        return board;
    }

    /**
     * From Lollipop on, the system's ordered ABI list is returned; on older releases the two
     * legacy fields form a two-element array and are passed on as they are.
     */
    static String[] getSupportedAbis() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            return Build.SUPPORTED_ABIS;
        }else{
            return new String[] {Build.CPU_ABI, Build.CPU_ABI2};
        }
    }

    static String getBootloader() {
        return StringUtils.null2Empty(Build.BOOTLOADER);
    }

    /**
     * Classifies the CPU from the first line of /proc/cpuinfo only: "64-bit" when it contains
     * "aarch64", otherwise "32-bit", which includes an empty file where readLine returns null.
     */
    static String readCpuArchitecture() {
        // Stays "" only when the file cannot be opened or read, so callers can see three distinct
        // results.
        String arch = "";

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line = br.readLine();

            if (line != null && line.contains("aarch64"))
                arch = "64-bit";
            else {
                arch = "32-bit";
            }
        } catch (FileNotFoundException e) {
            Logger2.e(TAG, e.getMessage());
        } catch (IOException e) {
            Logger2.e(TAG, e.getMessage());
        } finally {
            // Closed in finally so the file handle is released on both the success and the error
            // path; a failure to close is only logged.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    Logger2.e(TAG, e.getMessage());
                }
            }
        }

        return arch;
    }

    /**
     * Copies every entry into a flat JSON object and converts each value through toString, so
     * numbers or nested maps arrive as strings.
     */
    private static JSONObject mapToJson(Map<String, ?> params) {
        JSONObject json = new JSONObject();
        Set set = params.entrySet();
        Iterator it = set.iterator();
        while(it.hasNext()){
            Map.Entry mapEntry = (Map.Entry)it.next();
            try {
                // A null value throws NullPointerException here, which this loop does not catch;
                // it leaves the method, and putServiceConfig's catch then drops the whole
                // serviceconfigurl key.
                json.put((String)mapEntry.getKey(), mapEntry.getValue().toString());
            } catch (JSONException e) {
                Logger2.e(TAG, e.getMessage());
            }
        }
        return json;
    }

    private static void putServiceConfig(Context context, JSONObject json) {
        try {
            ServiceConfigManager scMgr = ServiceConfigManager.getInstance(context);
            Map<String, ?> all = scMgr.getAll();
            // The key is added only when the configuration holds at least one entry, so an empty
            // store leaves it out of the snapshot.
            if ((all != null) && (all.size() > 0)) {
                json.put("serviceconfigurl", mapToJson(all));
            }
        } catch (Exception e) {
            Logger2.e(TAG, e.getMessage());

        }
    }

    /**
     * Builds the deviceinfo section from build fields, the default locale and time zone,
     * /proc/cpuinfo and SdkUtil memory figures.
     */
    private static JSONObject buildDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            String platformName = DirectoryManager.getInstance(context).getPlatform();
            // Falls back to "Android" when the directory manager has no platform name.
            if (StringUtils.isNullOrEmpty(platformName)) {
                platformName = "Android";
            }
            TimeZone tz = TimeZone.getDefault();
            // Passing true asks for the daylight-saving form of the short zone name, whether or
            // not daylight time is in effect right now.
            String timezone = tz.getDisplayName(true, TimeZone.SHORT, Locale.ENGLISH);
            long totalAvailableMem = SdkUtil.getFreeInternalMemoryInMB();
            long totalInternalMem = SdkUtil.totalInternalMemoryInMB();
            info.put("platform", platformName);
            info.put("osversion", DeviceInfo.getAndroidRelease());
            info.put("vendor", getManufacturer());
            info.put("model", getModel());
            info.put("locale", Locale.getDefault());
            info.put("hardwarevendor", getHardware());
            info.put("architecture", readCpuArchitecture());
            JSONArray abis = new JSONArray();
            String[] abisList = getSupportedAbis();
            // Each ABI becomes one array element, in the order getSupportedAbis returns them.
            for (String abi : abisList) {
                abis.put(abi);
            }
            info.put("supportedabi", abis);
            info.put("board", getBoard());
            info.put("product", getProduct());
            info.put("display", getDisplay());
            info.put("industrialdesignname", getDevice());
            info.put("timezone", timezone);
            info.put("totalinternalmemory", totalInternalMem);
            info.put("totalavailablememory", totalAvailableMem);

         } catch (Exception e) {
            // Filling stops at the first exception; keys that were already put stay in the
            // returned object.
            Logger2.e(TAG, e.getMessage());
        }
        return info;
    }

    /**
     * JSONObject.put drops a key when given null; this method keeps the key instead by storing
     * JSONObject.NULL for null or "", so the output shows "key": null. It returns the same object,
     * so calls can be chained.
     */
    public static JSONObject setValue(JSONObject json, String key, String value) {
        try {
            Object jsonValue = value;
            if (StringUtils.isNullOrEmpty(value)) {
                jsonValue = JSONObject.NULL; // replace with JSON null
            }
            json.put(key, jsonValue);
        } catch (JSONException e) {
            Logger2.e(TAG, e.getMessage());
        }
        return json;
    }

    /**
     * Builds the platform section from the SDK level, the Android ID and the bootloader string; a
     * JSONException is printed as a stack trace rather than sent to Logger2.
     */
    private static JSONObject buildPlatformInfo(Context context) {
        JSONObject platformInfo = new JSONObject();
        try {
            platformInfo.put("androidsdk", DeviceInfo.getAndroidSdkVersion());
            platformInfo.put("androidid", DeviceInfo.getAndroidId(context));
            platformInfo.put("bootloader", getBootloader());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return platformInfo;
    }

    /**
     * Builds the privateinfo section from the active profile; createSnapshot adds it only when
     * isPrivacyNeeded is true.
     */
    private static JSONObject buildPrivateInfo(Context context) {
        boolean isAutoAssignEnabled = ActiveProfileManager.getInstance(context).isAutoAssignedCredentials();

        ActiveProfileManager profileMgr = ActiveProfileManager.getInstance(context);

        String activationEmailAddr = profileMgr.getActivationEmail();
        String email = profileMgr.getEmail();
        String username = profileMgr.getUserName();
        String prefix = profileMgr.getPrefix();
        String domain = profileMgr.getDomain();

        JSONObject privateInfo = new JSONObject();
        try {
            // With auto-assigned credentials, missing values are written as JSON null through
            // setValue; otherwise plain put is used, so a null value leaves the key out and an
            // empty string is stored as "".
            if (isAutoAssignEnabled) {
                setValue(privateInfo, "activationemail", activationEmailAddr);
                setValue(privateInfo, "email", email);
                setValue(privateInfo, "username", username);
                setValue(privateInfo, "prefix", prefix);
                setValue(privateInfo, "domain", domain);
            } else {
                privateInfo.put("activationemail", activationEmailAddr);
                privateInfo.put("email", email);
                privateInfo.put("username", username);
                privateInfo.put("prefix", prefix);
                privateInfo.put("domain", domain);
            }
        } catch (JSONException e) {
            Logger2.e(TAG, e.getMessage());
        }
        return privateInfo;
    }


    /**
     * Builds the appinfo section from directory, activation and preference state plus package
     * metadata.
     */
    private static JSONObject buildAppInfo(Context context) {
        JSONObject appinfo = new JSONObject();

        try {
            DirectoryManager dirMgr = DirectoryManager.getInstance(context);
            ActivationState activationState = ActivationState.getInstance(context);

            String deviceID = DeviceInfo.getSecuredDeviceId(context);

            String ipassInternalVersion = ((context.getString(AppStrings.ipass_internal_version_number)));
            String ipassConfigVersion = ((context.getString(AppStrings.ipass_configuration_version)));

            String companyID = StringUtils.null2Empty(dirMgr.getCompanyID());
            String profileID = StringUtils.null2Empty(dirMgr.getProfileID());

            // When the directory manager has no profile version, the literal text "null" is
            // written, not a JSON null.
            String profileVersion = "null";

            if (dirMgr.getProfileVersion() != null)
                profileVersion = dirMgr.getProfileVersion();

            String installationDate = null;
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;
            // If the package lookup fails, installationDate stays null, and it is written as ""
            // further down.
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                // firstInstallTime is in epoch milliseconds and is rendered through the shared
                // dateFormat.
                installationDate = dateFormat.format(pi.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                Logger2.e(TAG, e.getMessage());
            }

            String clientId = StringUtils.null2Empty(ActivationState.getInstance(context).getClientID());
            String duuid = DsPreferences.getInstance(context).getUuid();
            String activationStatus = "";
            // Maps activation codes 0 to 3 to labels; any other code leaves activationStatus as
            // "".
            switch (activationState.getAppActivatedState()) {
                case 1:
                    activationStatus = "Default";
                    break;
                case 0:
                    activationStatus = "Unactivated";
                    break;
                case 2:
                    activationStatus = "Activated";
                    break;
                case 3:
                    activationStatus = "Suspended";
                    break;
            }

            appinfo.put("brandname", context.getString(AppStrings.entity_name));
            appinfo.put("packagename", context.getPackageName());
            appinfo.put("activationstatus", activationStatus);
            appinfo.put("deviceid", deviceID);
            appinfo.put("installationdate", StringUtils.null2Empty(installationDate));
            // Goes through setValue so a null or empty profile update date appears as JSON null
            // instead of the key being dropped.
            setValue(appinfo, "profileupdateddate", activationState.getProfileUpdate());
            appinfo.put("ipassinternalversion", ipassInternalVersion);
            appinfo.put("ipassconfigurationversion", ipassConfigVersion);
            appinfo.put("sdkversion", SdkUtil.getSDKVersion());
            appinfo.put("productname", SdkUtil.getProductName(context));
            appinfo.put("productversion", SdkUtil.getProductVersion(context));
            appinfo.put("companyid", companyID);
            appinfo.put("profileid", profileID);
            appinfo.put("profileversion", profileVersion);
            appinfo.put("clientId", clientId);
            // The preference UUID gets the same JSON-null treatment.
            setValue(appinfo, "duuid", duuid);


        } catch (Exception e) {
            // Any exception leaves appinfo with only the keys put before it.
            Logger2.e(TAG, e.getMessage());
        }
        return appinfo;
    }

    /**
     * Produces one JSON object per valid entitlement and turns its numeric fields into decimal
     * strings.
     */
    private static JSONArray buildEntitlementInfo(Context context) {
        EntitlementEngine engine = EntitlementEngine.getInstance(context);
        List<Entitlement> ents = engine.getValidEntitlementList();
        JSONArray jsonArray = new JSONArray();
        for (Entitlement element : ents) {

            String startDate = element.getStartedAt();
            String expiryDate = element.getExpireOn();

            String entitlementId = element.getId();
            String title = element.getTitle();
            String description = element.getDescription();
            String validityType = element.getValidityType();
            String token = element.getToken();
            String networkpackValue = Long.toString(element.getNetworkPackValue());
            String duration = Long.toString(element.getDuration());

            // Both formats are created for each entitlement; an input date has to match this
            // ISO-style pattern with a numeric zone offset to be reformatted.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
            SimpleDateFormat dateFormat1 = new SimpleDateFormat("", Locale.US);
            try {
                // If the start date fails to parse, both dates keep their raw text; if only the
                // expiry date fails, the start date is reformatted and the expiry date stays raw.
                startDate = dateFormat1.format(dateFormat.parse(startDate));
                expiryDate = dateFormat1.format(dateFormat.parse(expiryDate));

            } catch (ParseException e) {
                Logger2.e(TAG, e.getMessage());
            }

            JSONObject entitlement = new JSONObject();
            try {
                entitlement.put("entitlementId", entitlementId);
                entitlement.put("token", token);
                entitlement.put("title", title);
                entitlement.put("description", description);
                entitlement.put("startDate", startDate);
                entitlement.put("expiryDate", expiryDate);
                entitlement.put("networkPackValue", networkpackValue);
                entitlement.put("duration", duration);
                entitlement.put("validityType", validityType);
            } catch (JSONException e) {
                Logger2.e(TAG, e.getMessage());
            }

            // Appended even when one of the puts failed, so each entitlement the loop reaches adds
            // exactly one element.
            jsonArray.put(entitlement);
        }
        return jsonArray;
    }


    /**
     * Writes a fresh snapshot and includes privateinfo only when isPrivacyNeeded is true.
     */
    public synchronized static void createSnapshot(Context context, boolean isPrivacyNeeded) {
        PrintWriter out = null;
        File dir = context.getDir("LOG", Context.MODE_PRIVATE);
        File file = new File(dir + File.separator + jsonFileBaseName + jsonFileExt);
        try {
            // Opening with append set to false empties the existing file before any data is
            // gathered, so if a later step throws, the file is left empty.
            out = new PrintWriter(new FileWriter(file, false));

            JSONObject json = new JSONObject();
            json.put("deviceinfo", buildDeviceInfo(context));
            json.put("platform", buildPlatformInfo(context));
            json.put("appinfo", buildAppInfo(context));
            if (isPrivacyNeeded) {
                json.put("privateinfo", buildPrivateInfo(context));
            }

            DirectoryManager dirMgr = DirectoryManager.getInstance(context);
            // The entitlement section needs both the directory flag and a non-empty
            // getAllEntitlementList, but the array is built from getValidEntitlementList, so it
            // can be empty when that list returns nothing.
            if (dirMgr.isEntitlementEnabled()) {
                EntitlementEngine engine = EntitlementEngine.getInstance(context);
                List<Entitlement> ents = engine.getAllEntitlementList();
                if (ents.size() > 0) {
                    json.put("entitlementinfo", buildEntitlementInfo(context));
                }

            }

            // Added last; it writes into json directly and leaves it unchanged when the
            // configuration is empty or cannot be read.
            putServiceConfig(context, json);

            // The whole object is written once as a single compact string and flushed before the
            // finally block closes the writer.
            out.write(json.toString());
            out.flush();

        } catch (Exception e) {
            Logger2.e(TAG, e.getMessage());

        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

}
