package com.sollevel.osplugin.location.geofence;

/**
 * How the device crossed a geofence around a point of interest.
 */
public enum GeofenceTransitionType {
    ENTER,
    EXIT,
    DWELL
}
