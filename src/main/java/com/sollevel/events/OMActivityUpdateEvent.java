/*
 * Holds the result of one activity detection: the chosen ProbableActivity, the full list of
 * candidates and two timestamps. All four are fixed at construction and exposed only through
 * getters.
 */
package com.sollevel.events;

import sdk.core.util.ProbableActivity;

import java.util.List;

public class OMActivityUpdateEvent extends OMEvent {
    private ProbableActivity detectedActivity;
    private List<ProbableActivity> probableActivities;
    private long detectionTime;
    private long elapsedRealTimeMillis;

    /**
     * No argument is checked; null objects and any long values are stored exactly as passed.
     */
    public OMActivityUpdateEvent(ProbableActivity detectedActivity,
                                 List<ProbableActivity> probableActivities,
                                 long detectionTime, long elapsedRealTimeMillis) {
        this.detectedActivity = detectedActivity;
        // The list reference is kept as given, not copied, so later changes made by the caller
        // show through getProbableActivities.
        this.probableActivities = probableActivities;
        this.detectionTime = detectionTime;
        this.elapsedRealTimeMillis = elapsedRealTimeMillis;
    }

    public ProbableActivity getDetectedActivity() {
        return detectedActivity;
    }

    public long getDetectionTime() {
        return detectionTime;
    }

    public long getElapsedRealTimeMillis() {
        return elapsedRealTimeMillis;
    }

    public List<ProbableActivity> getProbableActivities() {
        return probableActivities;
    }
}
