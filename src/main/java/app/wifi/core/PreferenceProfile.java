package app.wifi.core;

import sdk.client.api.SmcProfile;

/**
 * A preference profile: which optional engine behaviours (motion tracking, Wi-Fi POI) are on.
 */
public class PreferenceProfile implements SmcProfile {

    private final String id;
    private final String version;
    private final String name;
    private final String type;
    private final boolean motionTrackingEnabled;
    private final boolean motionFlag;
    private final boolean wifiPoiEnabled;

    public PreferenceProfile(String id, String version, String name, String type,
                             boolean motionTrackingEnabled, boolean motionFlag, boolean wifiPoiEnabled) {
        this.id = id;
        this.version = version;
        this.name = name;
        this.type = type;
        this.motionTrackingEnabled = motionTrackingEnabled;
        this.motionFlag = motionFlag;
        this.wifiPoiEnabled = wifiPoiEnabled;
    }

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getStrType() {
        return type;
    }

    public boolean getIsMotionTrackingEnabled() {
        return motionTrackingEnabled;
    }

    public boolean getMotionFlag() {
        return motionFlag;
    }

    public boolean getIsWiFiPOIEnable() {
        return wifiPoiEnabled;
    }
}
