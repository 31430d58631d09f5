package com.sollevel.events;

/**
 * Reports that the user marked a network as a false positive (ADD) or took that mark back
 * (REMOVE), with where it happened.
 */
public class OMFalsePositiveActionEvent extends OMEvent {

    public enum Action {ADD, REMOVE}

    private final Action action;
    private final String ssid;
    private final String macAddress;
    private final String profileId;
    private final String mLat;
    private final String mLon;

    public OMFalsePositiveActionEvent(Action action, String ssid, String macAddress, String profileId, String lat,
                                      String lon) {
        this.action = action;
        this.ssid = ssid;
        this.macAddress = macAddress;
        this.profileId = profileId;
        this.mLat = lat;
        this.mLon = lon;
    }

    public Action getAction() {
        return action;
    }

    public String getSsid() {
        return ssid;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getmLat() {
        return mLat;
    }

    public String getmLon() {
        return mLon;
    }
}
