package com.sollevel.events;

/**
 * Broadcast when the app is launched, with the ids of the activated app and the time of the
 * previous launch.
 */
public class OMAppLaunchedEvent extends OMEvent {
    private final String launchType;
    private final String clientId;
    private final boolean appActivatedState;
    private final String profileId;
    private final String installId;
    private final long lastLaunch;

    /**
     * @param launchType how the app was launched ("manual", ...)
     * @param lastLaunch time of the previous launch in ms since the epoch
     */
    public OMAppLaunchedEvent(String launchType, String clientId, boolean appActivatedState, String profileId,
                              String installId, long lastLaunch) {
        this.launchType = launchType;
        this.clientId = clientId;
        this.appActivatedState = appActivatedState;
        this.profileId = profileId;
        this.installId = installId;
        this.lastLaunch = lastLaunch;
    }

    public String getLaunchType() {
        return launchType;
    }

    public String getClientId() {
        return clientId;
    }

    public boolean isAppActivatedState() {
        return appActivatedState;
    }

    public String getProfileId() {
        return profileId;
    }

    public String getInstallId() {
        return installId;
    }

    public long getLastLaunch() {
        return lastLaunch;
    }
}
