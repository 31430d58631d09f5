/*
 * Reports the connected Wi-Fi network and the last stored location to the static hotspot core, as
 * a Runnable that OMDSHotspot.hotspotLocationUpdate starts on its own named thread. Real
 * coordinates are sent only when the GPS provider is enabled and both stored coordinate strings
 * are non-empty. Otherwise fixed values are sent. Every failure is logged and swallowed, so the
 * thread always ends quietly.
 */
package com.cytaren.ds;

import android.content.Context;
import android.net.wifi.WifiManager;

import app.device.Logger2;
import app.device.StringUtils;

import com.devicescape.hotspot.core.SSID;

class LocationUpdateTask implements Runnable {
    /**
     * Source of the coordinate strings, altitude and accuracy that the listener in OMDSHotspot
     * writes.
     */
    final OMDSHotspot hotspot;

    LocationUpdateTask(OMDSHotspot dshotspot) {
        hotspot = dshotspot;
    }

    @Override
    public void run() {
        try {
            // Goes through the application context of the static context saved by OMDSHotspot, so
            // that context must already be set.
            WifiManager wifiManager = (WifiManager) OMDSHotspot.appContext.getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            if (wifiManager != null) {
                // Both strings start empty and stay empty until the first location event. In the
                // fallback branch, 100.0 and 1000.0 lie outside the valid ranges of latitude (±90)
                // and longitude (±180).
                if (OMDSHotspot.isGPSProviderEnabled(OMDSHotspot.appContext)
                        && !StringUtils.isNullOrEmpty(hotspot.latitude)
                        && !StringUtils.isNullOrEmpty(hotspot.longitude)) {
                    // Using the last known latitude, longitude, altitude
                    // and accuracy
                    OMDSHotspot.mDSHotspot.hotspotLocationUpdate(Double.parseDouble(hotspot.latitude),
                            Double.parseDouble(hotspot.longitude), hotspot.altitude, hotspot.accuracy, null,
                            new SSID(wifiManager.getConnectionInfo()), null);
                    Logger2.i("OM.DS.OMDSHotspot", "hotspotLocationUpdate: latitude, longitude, altitude and SSID");
                } else {
                    // Using dummy values for latitude, longitude and
                    // altitude.
                    OMDSHotspot.mDSHotspot.hotspotLocationUpdate(100.0, 1000.0, -1.0E7, 0.0f, null, new SSID(
                            wifiManager.getConnectionInfo()), null);
                    Logger2.i("OM.DS.OMDSHotspot", "hotspotLocationUpdate: Latitude, longitude and altitude not found");
                }
            } else
                Logger2.i("OM.DS.OMDSHotspot", "hotspotLocationUpdate: SSID not available");

        } catch (Exception e) {
            // Lands here on an unparsable coordinate string or a null core, for example; only the
            // message is logged.
            Logger2.e("OM.DS.OMDSHotspot", "Exception:", e.getMessage());
        }
    }
}
