package com.bramevel.location;

import android.location.Location;

/**
 * Receives the device's location from LSLocationHelper, on the main thread.
 */
public interface LSLocationListener
{
    void onLocationChanged( Location location );
}
