package com.sollevel.events;

import app.core.device.DetectedActivity;

import java.util.List;

public class OMActivityUpdateEvent extends OMEvent {
    private DetectedActivity detectedActivity;
    private List<DetectedActivity> probableActivities;
    /**
     * detectionTime and elapsedRealTimeMillis are two separate timestamps, passed through
     * unchanged.
     */
    private long detectionTime;
    private long elapsedRealTimeMillis;

    public OMActivityUpdateEvent(DetectedActivity detectedActivity,
                                 List<DetectedActivity> probableActivities,
                                 long detectionTime, long elapsedRealTimeMillis) {
        this.detectedActivity = detectedActivity;
        // The list is stored by reference, so later changes the caller makes to it show through
        // the getter.
        this.probableActivities = probableActivities;
        this.detectionTime = detectionTime;
        this.elapsedRealTimeMillis = elapsedRealTimeMillis;
    }

    public DetectedActivity getDetectedActivity() {
        return detectedActivity;
    }

    public long getDetectionTime() {
        return detectionTime;
    }

    public long getElapsedRealTimeMillis() {
        return elapsedRealTimeMillis;
    }

    public List<DetectedActivity> getProbableActivities() {
        return probableActivities;
    }
}
