package com.sollevel.demeter;

import android.content.Context;

import app.core.accumulator.Accumulator;
import app.policy.AuthConfig;
import app.wifi.manager.WifiNetwork;

import com.sollevel.demeter.records.ActiveRecord;
import com.sollevel.demeter.records.ActivityRecord;
import com.sollevel.demeter.records.CellRecord;
import com.sollevel.demeter.records.DeviceRecord;
import com.sollevel.demeter.records.EncodableRecord;
import com.sollevel.demeter.records.FlightInfoRecord;
import com.sollevel.demeter.records.GeoRecord;
import com.sollevel.demeter.records.MobileRecord;
import com.sollevel.demeter.records.NetworkRecord;
import com.sollevel.demeter.records.ScanListRecord;
import com.sollevel.demeter.records.ScanRecord;
import com.sollevel.demeter.records.SpeedRecord;
import com.sollevel.demeter.records.VpnRecord;
import com.sollevel.demeter.records.WifiUsageRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the state that DemeterManager collects into records, and holds the mutable parts of a
 * connection's records while they are being filled.
 */
class RecordUtils {

    /**
     * The records of one connection (or one probe) while it runs. The inner records belong to
     * their set.
     */
    static class SessionRecordSet {
        NetworkRecord networkRecord;
        AuthRecord authRecord;
        JSONObject activeStartRecord;
        List<ScanRecord> scanRecords = new ArrayList<ScanRecord>();
        List<SpeedRecord> speedRecords = new ArrayList<SpeedRecord>();
        GeoRecord geoRecord;
        long endTime;
        int disconnectReason = -1;

        class ActiveStartRecord {
            long startTime;
            String connectionMode;
            NetworkRecord networkRecord;
            ScanRecord scanRecord;
            DeviceRecord deviceRecord;
            String authMethod;
            int networkSourceType = -1;
            String sessionId;
            int signalLevel;
            int qoeActionCode = -1;
        }

        class AuthRecord {
            // -1 undetermined, 0 failed, 1 succeeded
            int loginResult = -1;
            JSONObject amIOnRecord;
            JSONObject associationRecord;
            FlightInfoRecord flightInfoRecord;
            String inheritSource;
            String statusCode;
        }

        class AssociationRecord {
            long startTime;
            String ipStatus;
            int signalLevel;
            JSONObject ipRecord;
            long dhcpAcquiredTime;
        }

        class AmIOnRecord {
            long startTime;
            String authType;
            int outcome = -1;
            long endTime;
        }
    }

    /**
     * A VPN session while it runs.
     */
    static class VpnSession {
        long startTime;
        long endTime;
        String host;
        String vpnName;
        String provider;
        String vpnSource;
        boolean connectionSuccess;
        String failureReason;
        double duration;
        double bytesRx;
        double bytesTx;
    }

    /**
     * The last location fix; elapsedTime is in nanoseconds since boot.
     */
    static class LocationFix {
        double latitude;
        double longitude;
        String source;
        float accuracy;
        long elapsedTime;
        double altitude;
        float bearing;
        float speed;
    }

    /**
     * The values of a device record.
     */
    static class DeviceData {
        String deviceId;
        String productName;
        String productVersion;
        String appVersion;
        String packageName;
        String locale;
        String androidRelease;
        String profileId;
        String profileVersion;
        String manufacturer;
        String model;
        String networkOperatorName;
        String simOperator;
        int locationPermission = -1;
        int batteryOptimizationIgnored = -1;
        String uuid;
        String smcProfileId;
        String smcProfileVersion;
        String smcProfileName;
        String smcProfileType;
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            if (value != null) {
                json.put(name, value instanceof EncodableRecord ? ((EncodableRecord) value).getJSONObject() : value);
            }
        } catch (JSONException e) {
            // NaN and infinite numbers are left out.
        }
    }

    /**
     * The IP address is only reported when reportIp is set.
     */
    static JSONObject buildIpRecord(Accumulator accumulator, boolean reportIp) {
        JSONObject ip = new JSONObject();
        if (reportIp && accumulator != null) {
            put(ip, "ip", accumulator.getValue("ipAddress"));
        }
        put(ip, "reported", reportIp);
        return ip;
    }

    static JSONObject buildAssociationRecord(SessionRecordSet.AssociationRecord record) {
        JSONObject json = new JSONObject();
        put(json, "startTs", record.startTime);
        put(json, "ipStatus", record.ipStatus);
        put(json, "signal", record.signalLevel);
        put(json, "ip", record.ipRecord);
        put(json, "dhcpTs", record.dhcpAcquiredTime);
        return json;
    }

    static JSONObject buildAmIOnRecord(SessionRecordSet.AmIOnRecord record, boolean captivePortal, Accumulator accumulator) {
        JSONObject json = new JSONObject();
        put(json, "startTs", record.startTime);
        put(json, "endTs", record.endTime);
        put(json, "authType", record.authType);
        put(json, "outcome", record.outcome);
        put(json, "captivePortal", captivePortal);
        put(json, "statusCode", getConnStatusCode(accumulator));
        return json;
    }

    /**
     * Completes the auth record with the connection status code of the accumulator and returns
     * it.
     */
    static SessionRecordSet.AuthRecord buildAuthRecord(SessionRecordSet.AuthRecord record, Accumulator accumulator) {
        record.statusCode = getConnStatusCode(accumulator);
        return record;
    }

    static JSONObject buildActiveStartRecord(SessionRecordSet.ActiveStartRecord record) {
        JSONObject json = new JSONObject();
        put(json, "startTs", record.startTime);
        put(json, "mode", record.connectionMode);
        put(json, "network", record.networkRecord);
        put(json, "scan", record.scanRecord);
        put(json, "device", record.deviceRecord);
        put(json, "authMethod", record.authMethod);
        put(json, "sourceType", record.networkSourceType);
        put(json, "sessionId", record.sessionId);
        put(json, "signal", record.signalLevel);
        put(json, "qoeAction", record.qoeActionCode);
        return json;
    }

    private static JSONObject toJson(SessionRecordSet.AuthRecord record) {
        if (record == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        put(json, "loginResult", record.loginResult);
        put(json, "amIOn", record.amIOnRecord);
        put(json, "association", record.associationRecord);
        put(json, "flight", record.flightInfoRecord);
        put(json, "inheritSource", record.inheritSource);
        put(json, "statusCode", record.statusCode);
        return json;
    }

    static EncodableRecord buildActiveRecord(SessionRecordSet set) {
        ActiveRecord.Builder builder = new ActiveRecord.Builder();
        builder.addStartRecord(set.activeStartRecord);
        builder.addAuthRecord(toJson(set.authRecord));
        builder.addNetworkRecord(set.networkRecord);
        builder.addScanRecords(set.scanRecords);
        builder.addSpeedRecords(set.speedRecords);
        builder.addGeoRecord(set.geoRecord);
        builder.addEndTimeStamp(set.endTime);
        builder.addDisconnectReason(set.disconnectReason);
        return builder.build();
    }

    /**
     * A null accumulator gives a record of the network alone.
     */
    static NetworkRecord buildNetworkRecord(WifiNetwork network, Accumulator accumulator) {
        NetworkRecord.Builder builder = new NetworkRecord.Builder();
        builder.addSsid(network.getSSID());
        builder.addBssid(network.getBSSID());
        builder.addSignalLevel(network.getSignalLevel());
        builder.addDirectoryNetwork(network.isDirectoryNetwork());
        builder.addSecurity(String.valueOf(network.getSecurity()));
        return builder.build();
    }

    static List<NetworkRecord> buildNetworkRecordList(List<WifiNetwork> networks) {
        List<NetworkRecord> records = new ArrayList<NetworkRecord>();
        for (WifiNetwork network : networks) {
            records.add(buildNetworkRecord(network, null));
        }
        return records;
    }

    /**
     * Scans made before a connection are not kept apart from the running scan cache, so this list
     * is empty and the caller uses the network being joined.
     */
    static List<NetworkRecord> getNetworkRecordList(Context context) {
        return new ArrayList<NetworkRecord>();
    }

    static ScanListRecord buildScanListRecord(List<NetworkRecord> networks) {
        ScanListRecord.Builder builder = new ScanListRecord.Builder();
        builder.addNetworkRecords(networks);
        return builder.build();
    }

    static ScanRecord buildScanRecord(ScanListRecord scanList, GeoRecord geoRecord, MobileRecord mobileRecord, ActivityRecord activityRecord) {
        ScanRecord.Builder builder = new ScanRecord.Builder();
        builder.addTimeStamp(System.currentTimeMillis());
        builder.addScanList(scanList);
        builder.addGeoRecord(geoRecord);
        builder.addMobileRecord(mobileRecord);
        builder.addActivityRecord(activityRecord);
        return builder.build();
    }

    static String getAuthMethodFromNwRecord(AuthConfig authConfig) {
        return String.valueOf(authConfig.getSource());
    }

    static WifiUsageRecord buildWifiUsageRecord(UsageCounter counter) {
        WifiUsageRecord.Builder builder = new WifiUsageRecord.Builder();
        builder.addStartTimeStamp(counter.getWifiStartTime());
        builder.addEndTimeStamp(System.currentTimeMillis());
        builder.addBytesRx(counter.getWifiRxBytes());
        builder.addBytesTx(counter.getWifiTxBytes());
        return builder.build();
    }

    static CellRecord buildCellRecord(Context context, UsageCounter counter) {
        CellRecord.Builder builder = new CellRecord.Builder();
        builder.addStartTimeStamp(counter.getCellStartTime());
        builder.addEndTimeStamp(System.currentTimeMillis());
        builder.addBytesRx(counter.getCellRxBytes());
        builder.addBytesTx(counter.getCellTxBytes());
        builder.addMobileRecord(new MobileRecordProvider(context).getMobileRecord());
        return builder.build();
    }

    static VpnRecord buildVpnRecord(VpnSession session) {
        VpnRecord.Builder builder = new VpnRecord.Builder();
        builder.addStartTimeStamp(session.startTime);
        builder.addEndTimeStamp(session.endTime);
        builder.addHost(session.host);
        builder.addVpnName(session.vpnName);
        builder.addProvider(session.provider);
        builder.addVpnSource(session.vpnSource);
        builder.addConnectionSuccess(session.connectionSuccess);
        builder.addFailureReason(session.failureReason);
        builder.addDuration(session.duration);
        builder.addBytesRx(session.bytesRx);
        builder.addBytesTx(session.bytesTx);
        return builder.build();
    }

    static DeviceRecord buildDeviceRecord(DeviceRecord.Builder builder, DeviceData data) {
        builder.addDeviceId(data.deviceId);
        builder.addProductName(data.productName);
        builder.addProductVersion(data.productVersion);
        builder.addAppVersion(data.appVersion);
        builder.addPackageName(data.packageName);
        builder.addLanguage(data.locale);
        builder.addOsVersion(data.androidRelease);
        builder.addProfileId(data.profileId);
        builder.addProfileVersion(data.profileVersion);
        builder.addManufacturer(data.manufacturer);
        builder.addModel(data.model);
        builder.addNetworkOperatorName(data.networkOperatorName);
        builder.addSimOperator(data.simOperator);
        builder.addLocationPermission(data.locationPermission);
        builder.addBatteryOptimizationIgnored(data.batteryOptimizationIgnored);
        builder.addUuid(data.uuid);
        builder.addSmcProfileId(data.smcProfileId);
        builder.addSmcProfileVersion(data.smcProfileVersion);
        builder.addSmcProfileName(data.smcProfileName);
        builder.addSmcProfileType(data.smcProfileType);
        return builder.build();
    }

    /**
     * The connection status code that the engine left in the accumulator, or null.
     */
    static String getConnStatusCode(Accumulator accumulator) {
        return ConnectionInfo.getConnectionStatusCode(accumulator);
    }
}
