package com.sollevel.osplugin.location.geofence;

/**
 * A point of interest that a geofence is placed around. The events that carry it read nothing
 * from it.
 */
public class PoiItem {
}
