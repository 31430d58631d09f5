package com.sollevel.events;

/**
 * Reports that the networks of one region were downloaded.
 */
public class OMTravelPreferenceRegionDownloadedEvent extends OMTravelPreferenceEvent {
    private final String region;

    public OMTravelPreferenceRegionDownloadedEvent(String region) {
        this.region = region;
    }

    public String getRegion() {
        return region;
    }
}
