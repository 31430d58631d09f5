package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

import com.sollevel.osplugin.location.geofence.PoiItem;

/**
 * Carries either a network whose POI should be updated, or an updated POI item.
 */
public class OMPoiUpdateEvent extends OMEvent {
    private WifiNetwork wiFiNetwork;
    /**
     * update is true only when built from a WifiNetwork, and then wifiPoiItem is null. When built
     * from a PoiItem, update is false and the network is null.
     */
    private final boolean update;
    private PoiItem wifiPoiItem;

    /**
     * Update the poiItem for a network.
     *
     * @param wiFiNetwork the network whose POI is to be updated
     */
    public OMPoiUpdateEvent(WifiNetwork wiFiNetwork) {
        this.wiFiNetwork = wiFiNetwork;
        this.update = true;
    }

    /**
     * @param wifiPoiItem   - PoiItem to be updated.
     */
    public OMPoiUpdateEvent(PoiItem wifiPoiItem) {
        this.wifiPoiItem = wifiPoiItem;
        this.update = false;
    }

    public WifiNetwork getWiFiNetwork() {
        return wiFiNetwork;
    }

    /**
     * @return  - PoiItem to update.
     */
    public PoiItem getWifiPoiItem() {
        return wifiPoiItem;
    }

    public boolean isUpdate() {
        return update;
    }
}
