package com.sollevel.entitlements.data;

/**
 * One entitlement of the user as the entitlement sources describe it (the activation document or
 * the entitlement server). Dates are ISO 8601 with a numeric zone, e.g. 2024-01-31T10:00:00+0000.
 */
public interface StoredEntitlement {
    String getUserEntitlementId();

    String getTitle();

    String getDescription();

    long getNetworkPacksValue();

    String getToken();

    long getDuration();

    String getValidityType();

    String getStartedAt();

    String getExpireOn();
}
