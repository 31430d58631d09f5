package com.sollevel.events;

/**
 * The user turned a preference on or off.
 */
public class OMPreferenceCheckedEvent extends OMEvent {

    public enum PreferenceType {
        AUTO_CONNECT,
        NOTIFICATIONS,
        BATTERY_OPTIMIZATION_WHITELIST,
        FHIS_DEBUG_MODE,
        DS_DEBUG_MODE
    }

    private final PreferenceType preferenceType;
    private final boolean enabled;

    public OMPreferenceCheckedEvent(PreferenceType preferenceType, boolean enabled) {
        this.preferenceType = preferenceType;
        this.enabled = enabled;
    }

    public PreferenceType getPreferenceType() {
        return preferenceType;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
