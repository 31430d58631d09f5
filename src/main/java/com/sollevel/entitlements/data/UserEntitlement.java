package com.sollevel.entitlements.data;

import com.google.gson.annotations.SerializedName;

/**
 * The entitlement server's answer, as JSON:
 * {"entitlement": [{"userEntitlementId": ..., "title": ..., "description": ...,
 * "networkPacksValue": ..., "token": ..., "duration": ..., "validityType": ..., "startedAt": ...,
 * "expireOn": ...}, ...]}
 */
public class UserEntitlement {
    @SerializedName("entitlement")
    private Item[] entitlement;

    /**
     * Null when the answer had no entitlement list.
     */
    public Item[] getEntitlement() {
        return entitlement;
    }

    public static class Item implements StoredEntitlement {
        @SerializedName("userEntitlementId")
        private String userEntitlementId;
        @SerializedName("title")
        private String title;
        @SerializedName("description")
        private String description;
        @SerializedName("networkPacksValue")
        private long networkPacksValue;
        @SerializedName("token")
        private String token;
        @SerializedName("duration")
        private long duration;
        @SerializedName("validityType")
        private String validityType;
        @SerializedName("startedAt")
        private String startedAt;
        @SerializedName("expireOn")
        private String expireOn;

        @Override
        public String getUserEntitlementId() {
            return userEntitlementId;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getDescription() {
            return description;
        }

        @Override
        public long getNetworkPacksValue() {
            return networkPacksValue;
        }

        @Override
        public String getToken() {
            return token;
        }

        @Override
        public long getDuration() {
            return duration;
        }

        @Override
        public String getValidityType() {
            return validityType;
        }

        @Override
        public String getStartedAt() {
            return startedAt;
        }

        @Override
        public String getExpireOn() {
            return expireOn;
        }
    }
}
