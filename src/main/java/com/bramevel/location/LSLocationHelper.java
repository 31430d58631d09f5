package com.bramevel.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.bramevel.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the device's location to the registered listeners. Updates come from the network and GPS
 * providers that are enabled, at most once a minute and after a move of 50 m or more. Without the
 * location permission no updates come, and that is only logged.
 */
public class LSLocationHelper
{
    private static final String TAG = "LS.LocationHelper";
    private static final long MIN_TIME_MS = 60000;
    private static final float MIN_DISTANCE_M = 50;

    private final Context context;
    private final List<LSLocationListener> listeners = new CopyOnWriteArrayList<LSLocationListener>();
    private final android.location.LocationListener providerListener = new ProviderListener();
    private boolean requesting = false;

    public LSLocationHelper( Context context )
    {
        this.context = context;
    }

    /**
     * Adds the listener; with sendLastKnown it first gets the last known location, when there is
     * one. Registering the same listener again changes nothing.
     */
    public synchronized void registerListener( boolean sendLastKnown, LSLocationListener listener )
    {
        if ( listener == null || listeners.contains( listener ) )
        {
            return;
        }
        listeners.add( listener );
        LocationManager manager = ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE );
        try
        {
            if ( !requesting )
            {
                for ( String provider : manager.getProviders( true ) )
                {
                    if ( LocationManager.NETWORK_PROVIDER.equals( provider ) || LocationManager.GPS_PROVIDER.equals( provider ) )
                    {
                        manager.requestLocationUpdates( provider, MIN_TIME_MS, MIN_DISTANCE_M, providerListener,
                                Looper.getMainLooper() );
                        requesting = true;
                    }
                }
            }
            if ( sendLastKnown )
            {
                Location last = lastKnownLocation( manager );
                if ( last != null )
                {
                    listener.onLocationChanged( last );
                }
            }
        } catch ( SecurityException e )
        {
            Log.e( TAG, "no location permission: " + e.getMessage() );
        }
    }

    /**
     * Removes the listener; when none is left, the updates stop.
     */
    public synchronized void unregisterListener( LSLocationListener listener )
    {
        listeners.remove( listener );
        if ( listeners.isEmpty() && requesting )
        {
            ( ( LocationManager ) context.getSystemService( Context.LOCATION_SERVICE ) ).removeUpdates( providerListener );
            requesting = false;
        }
    }

    /**
     * The newest of the providers' last known locations.
     */
    private Location lastKnownLocation( LocationManager manager )
    {
        Location best = null;
        for ( String provider : manager.getProviders( true ) )
        {
            Location location = manager.getLastKnownLocation( provider );
            if ( location != null && ( best == null || location.getTime() > best.getTime() ) )
            {
                best = location;
            }
        }
        return best;
    }

    private class ProviderListener implements android.location.LocationListener
    {
        @Override
        public void onLocationChanged( Location location )
        {
            for ( LSLocationListener listener : listeners )
            {
                listener.onLocationChanged( location );
            }
        }

        @Override
        public void onStatusChanged( String provider, int status, Bundle extras )
        {
        }

        @Override
        public void onProviderEnabled( String provider )
        {
        }

        @Override
        public void onProviderDisabled( String provider )
        {
        }
    }
}
