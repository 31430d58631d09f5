package com.bramevel;

import android.content.Context;

import com.bramevel.hotspotfinder.LSHotspotFinder;
import com.bramevel.location.LSLocationHelper;
import com.bramevel.util.ILSLogger;
import com.bramevel.util.Log;

/**
 * Entry point of the location service: holds its settings and hands out the hotspot finder and
 * the location helper, each made on first use. initialize must come first.
 */
public class LSCore
{
    private static Context context;
    private static String apiKey;
    private static String hostname;
    private static String entityName;
    private static String companyId;
    private static LSHotspotFinder hotspotFinder;
    private static LSLocationHelper locationHelper;

    private LSCore()
    {
    }

    /**
     * @param apiKey     key sent with each server request
     * @param hostname   the hotspot server; null for the one the app's network directory names
     * @param logger     receives the service's log lines
     * @param entityName the app's name, sent with each server request
     */
    public static synchronized void initialize( String apiKey, String hostname, Context context, ILSLogger logger,
                                                String entityName )
    {
        LSCore.apiKey = apiKey;
        LSCore.hostname = hostname;
        LSCore.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LSCore.entityName = entityName;
        Log.setLogger( logger );
        hotspotFinder = null;
        locationHelper = null;
    }

    public static synchronized LSHotspotFinder getHotspotFinder()
    {
        if ( hotspotFinder == null )
        {
            hotspotFinder = new LSHotspotFinder( context, apiKey, hostname, entityName );
            hotspotFinder.setCompanyId( companyId );
        }
        return hotspotFinder;
    }

    public static synchronized LSLocationHelper getLocationHelper()
    {
        if ( locationHelper == null )
        {
            locationHelper = new LSLocationHelper( context );
        }
        return locationHelper;
    }

    /**
     * The company whose hotspots the server searches; null before activation.
     */
    public static synchronized void updateCompanyId( String id )
    {
        companyId = id;
        if ( hotspotFinder != null )
        {
            hotspotFinder.setCompanyId( id );
        }
    }
}
