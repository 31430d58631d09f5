/*
 * Pairs one GeofenceTransitionType with the PoiItem list tied to that transition; both are final
 * references set in the constructor.
 */
package com.sollevel.events;

import com.sollevel.osplugin.location.geofence.GeofenceTransitionType;
import com.sollevel.osplugin.location.geofence.PoiItem;

import java.util.List;

/**
 * Broadcasts the POIs for a geofence transition.
 */
public class OMPoiGeofenceEvent
        extends OMEvent {
    private final GeofenceTransitionType transitionType;
    private final List<PoiItem> poiItems;

    public OMPoiGeofenceEvent(GeofenceTransitionType transitionType,
                              List<PoiItem> poiItems) {
        this.transitionType = transitionType;
        // The list is stored by reference, so its contents can still change after construction
        // even though the field is final.
        this.poiItems = poiItems;
    }

    public List<PoiItem> getPoiItems() {
        return poiItems;
    }

    public GeofenceTransitionType getTransitionType() {
        return transitionType;
    }
}
