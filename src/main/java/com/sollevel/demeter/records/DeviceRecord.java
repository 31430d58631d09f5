package com.sollevel.demeter.records;

import org.json.JSONObject;

/**
 * The device and app: ids, versions, locale, operator and permissions. Built by RecordUtils.buildDeviceRecord.
 */
public class DeviceRecord extends EncodableRecord {
    DeviceRecord(JSONObject json) {
        super(json);
    }

    public static class Builder extends RecordBuilder {
        public void addDeviceId(String value) {
            put("deviceId", value);
        }

        public void addProductName(String value) {
            put("productName", value);
        }

        public void addProductVersion(String value) {
            put("productVersion", value);
        }

        public void addAppVersion(String value) {
            put("appVersion", value);
        }

        public void addPackageName(String value) {
            put("packageName", value);
        }

        public void addLanguage(String value) {
            put("language", value);
        }

        public void addOsVersion(String value) {
            put("osVersion", value);
        }

        public void addProfileId(String value) {
            put("profileId", value);
        }

        public void addProfileVersion(String value) {
            put("profileVersion", value);
        }

        public void addManufacturer(String value) {
            put("manufacturer", value);
        }

        public void addModel(String value) {
            put("model", value);
        }

        public void addNetworkOperatorName(String value) {
            put("networkOperator", value);
        }

        public void addSimOperator(String value) {
            put("simOperator", value);
        }

        public void addLocationPermission(int value) {
            put("locationPermission", value);
        }

        public void addBatteryOptimizationIgnored(int value) {
            put("batteryOptimizationIgnored", value);
        }

        public void addUuid(String value) {
            put("uuid", value);
        }

        public void addSmcProfileId(String value) {
            put("smcProfileId", value);
        }

        public void addSmcProfileVersion(String value) {
            put("smcProfileVersion", value);
        }

        public void addSmcProfileName(String value) {
            put("smcProfileName", value);
        }

        public void addSmcProfileType(String value) {
            put("smcProfileType", value);
        }

        public DeviceRecord build() {
            return new DeviceRecord(snapshot());
        }
    }
}
