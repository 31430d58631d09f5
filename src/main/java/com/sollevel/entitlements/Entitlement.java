/*
 * Immutable value object for one row of the entitlement table. The package-private constructor
 * fills every field and only getters follow, so EntitlementDaoImpl builds instances from cursor
 * rows and the insertion adapter reads them back out column by column.
 */
package com.sollevel.entitlements;

import com.cytaren.proguard.NonObfuscateable;

public class Entitlement implements NonObfuscateable {

    private String id;

    private String title;

    private String description;

    private long networkPackValue;

    private String token;

    private long duration;

    private String validityType;

    private String startedAt;

    private String expireOn;

    /**
     * Kept as a plain boolean here, while the database column holding it is INTEGER NOT NULL.
     */
    private boolean active;

    /**
     * Parameter order puts title before id, unlike the field order, so callers such as getAll must
     * pass them in this order or the two strings swap silently.
     */
    Entitlement(String title, String id, String description, long networkPackValue, String token, long duration,
                String validityType, String startedAt, String expireOn, boolean active) {
        this.title = title;
        this.id = id;
        this.description = description;
        this.networkPackValue = networkPackValue;
        this.token = token;
        this.duration = duration;
        this.validityType = validityType;
        this.startedAt = startedAt;
        this.expireOn = expireOn;
        this.active = active;
    }

    public String getDescription() {
        return description;
    }

    public long getDuration() {
        return duration;
    }

    public String getExpireOn() {
        return expireOn;
    }

    public String getId() {
        return id;
    }

    public long getNetworkPackValue() {
        return networkPackValue;
    }

    public String getStartedAt() {
        return startedAt;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getValidityType() {
        return validityType;
    }
    
    public boolean isActive() {
        return active;
    }
}
