package com.bramevel.hotspotfinder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.policy.DirectoryManager;

import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.db.entity.LSHotspotEntity;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Finds hotspots around a point: online, from the hotspot server, or offline, from the hotspots
 * of the saved offline areas in the app's database. What an online search finds is saved as the
 * offline area of that search. Searches run one at a time on a worker thread; the callback gets
 * the result on the main thread, nearest hotspot first.
 * <p/>
 * The server is the hostname given to LSCore.initialize or, when none was given, the hotspot
 * finder hostname of the app's network directory. A hostname without a scheme is used over https.
 */
public class LSHotspotFinder
{
    private static final String TAG = "LS.HotspotFinder";
    private static final double EARTH_RADIUS_KM = 6371.0;
    private static final double KM_PER_DEGREE = 111.2;

    private final Context context;
    private final String apiKey;
    private final String hostname;
    private final String entityName;
    private volatile String companyId;
    private final DatabaseCreator databaseCreator;
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler( Looper.getMainLooper() );

    /**
     * Opens (and if needed creates or migrates) the offline database.
     */
    public LSHotspotFinder( Context context, String apiKey, String hostname, String entityName )
    {
        this.context = context;
        this.apiKey = apiKey;
        this.hostname = hostname;
        this.entityName = entityName;
        databaseCreator = new DatabaseCreator( context );
        databaseCreator.createDb();
    }

    public void setCompanyId( String companyId )
    {
        this.companyId = companyId;
    }

    public List<LSOfflineLocationEntity> getSavedOfflineLocations()
    {
        return databaseCreator.getDatabase().LSOfflineLocationDao().loadLSOfflineLocations();
    }

    /**
     * Deletes the saved offline area and its hotspots.
     */
    public void deleteOfflineLocationEntity( String key )
    {
        databaseCreator.getDatabase().LSOfflineLocationDao().deleteLSOfflineLocationEntity( key );
    }

    /**
     * Asks the hotspot server for at most maxResults hotspots within radiusKm of the point. A
     * non-null ssid or providerName keeps only the hotspots with that SSID or provider.
     */
    public void performNearbyQueryByLocation( final double latitude, final double longitude, final int radiusKm,
                                              final int maxResults, final String ssid, final String providerName,
                                              final ILSHotspotResponseCallback callback )
    {
        worker.execute( new Runnable()
        {
            @Override
            public void run()
            {
                int errorCode = -1;
                try
                {
                    String serverUrl = getServerUrl();
                    if ( serverUrl == null )
                    {
                        Log.e( TAG, "no hotspot server set" );
                    } else
                    {
                        StringBuilder url = new StringBuilder( serverUrl ).append( "/hotspots/nearby" );
                        url.append( "?lat=" ).append( latitude ).append( "&lon=" ).append( longitude );
                        url.append( "&radius=" ).append( radiusKm ).append( "&max=" ).append( maxResults );
                        appendParam( url, "ssid", ssid );
                        appendParam( url, "provider", providerName );
                        appendParam( url, "companyId", companyId );
                        appendParam( url, "entity", entityName );
                        appendParam( url, "key", apiKey );
                        HttpURLConnection connection = ( HttpURLConnection ) new URL( url.toString() ).openConnection();
                        connection.setConnectTimeout( 15000 );
                        connection.setReadTimeout( 30000 );
                        try
                        {
                            errorCode = connection.getResponseCode();
                            if ( errorCode == 200 )
                            {
                                List<LSHotspot> hotspots = parseHotspots( read( connection.getInputStream() ) );
                                saveOfflineArea( latitude, longitude, radiusKm, hotspots );
                                deliver( callback, EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS,
                                        new LSHotspotResponse( LSHotspotResponse.HotspotResponseType.HOTSPOT, hotspots ), 0 );
                                return;
                            }
                            Log.e( TAG, "hotspot server answered " + errorCode );
                        } finally
                        {
                            connection.disconnect();
                        }
                    }
                } catch ( Exception e )
                {
                    Log.e( TAG, "hotspot search failed: " + e );
                }
                deliver( callback, EnumSearchStatus.HOTSPOT_SEARCH_FAILED, null, errorCode );
            }
        } );
    }

    /**
     * Like performNearbyQueryByLocation, from the hotspots of the saved offline areas.
     */
    public void performOfflineQueryByLocation( final double latitude, final double longitude, final int radiusKm,
                                               final int maxResults, final String ssid, final String providerName,
                                               final ILSHotspotResponseCallback callback )
    {
        worker.execute( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    double latSpan = radiusKm / KM_PER_DEGREE;
                    double longSpan = radiusKm / ( KM_PER_DEGREE * Math.max( Math.cos( Math.toRadians( latitude ) ), 0.01 ) );
                    List<LSHotspotEntity> rows = databaseCreator.getDatabase().LSHotspotDao().loadHotspotsInArea(
                            latitude - latSpan, latitude + latSpan, longitude - longSpan, longitude + longSpan );
                    List<LSHotspot> hotspots = new ArrayList<LSHotspot>();
                    for ( LSHotspotEntity row : rows )
                    {
                        double distance = distanceKm( latitude, longitude, row.getLatitude(), row.getLongitude() );
                        if ( distance <= radiusKm && matches( ssid, row.getSsid() )
                                && matches( providerName, row.getProviderName() ) )
                        {
                            hotspots.add( new LSHotspot( row.getUid(), row.getSsid(), row.getSiteName(),
                                    row.getSiteAddress(), row.getSiteType(), row.getProviderName(), row.getLatitude(),
                                    row.getLongitude(), distance ) );
                        }
                    }
                    deliver( callback, EnumSearchStatus.OFFLINE_SEARCH_SUCCESS,
                            new LSHotspotResponse( LSHotspotResponse.HotspotResponseType.HOTSPOT,
                                    nearest( hotspots, maxResults ) ), 0 );
                } catch ( Exception e )
                {
                    Log.e( TAG, "offline hotspot search failed: " + e );
                    deliver( callback, EnumSearchStatus.OFFLINE_SEARCH_FAILED, null, -1 );
                }
            }
        } );
    }

    /**
     * Keeps the hotspots an online search found as the offline area around its point; a search of
     * the same area again replaces them.
     */
    private void saveOfflineArea( double latitude, double longitude, int radiusKm, List<LSHotspot> hotspots )
    {
        LSOfflineLocationEntity area = new LSOfflineLocationEntity();
        area.setKey( String.format( Locale.US, "%.5f,%.5f,%d", latitude, longitude, radiusKm ) );
        area.setCenterLat( latitude );
        area.setCenterLong( longitude );
        area.setRadius( radiusKm );
        area.setSpanLat( 2 * radiusKm / KM_PER_DEGREE );
        area.setSpanLong( 2 * radiusKm / ( KM_PER_DEGREE * Math.max( Math.cos( Math.toRadians( latitude ) ), 0.01 ) ) );
        List<LSHotspotEntity> rows = new ArrayList<LSHotspotEntity>();
        for ( LSHotspot hotspot : hotspots )
        {
            LSHotspotEntity row = new LSHotspotEntity();
            row.setUid( hotspot.getUid() );
            row.setOfflineEntryKey( area.getKey() );
            row.setSsid( hotspot.getSsid() );
            row.setSiteName( hotspot.getSiteName() );
            row.setSiteAddress( hotspot.getSiteAddress() );
            row.setSiteType( hotspot.getSiteType() );
            row.setProviderName( hotspot.getProviderName() );
            row.setLatitude( hotspot.getLatitude() );
            row.setLongitude( hotspot.getLongitude() );
            row.setDistance( hotspot.getDistance() );
            rows.add( row );
        }
        try
        {
            databaseCreator.getDatabase().LSOfflineLocationDao().insert( area );
            databaseCreator.getDatabase().LSHotspotDao().insertAll( rows );
        } catch ( Exception e )
        {
            Log.e( TAG, "offline area not saved: " + e );
        }
    }

    private String getServerUrl()
    {
        String host = hostname != null ? hostname : DirectoryManager.getInstance( context ).getHotspotHostname();
        if ( host == null || host.length() == 0 )
        {
            return null;
        }
        if ( host.endsWith( "/" ) )
        {
            host = host.substring( 0, host.length() - 1 );
        }
        return host.contains( "://" ) ? host : "https://" + host;
    }

    private void deliver( final ILSHotspotResponseCallback callback, final EnumSearchStatus status,
                          final LSHotspotResponse response, final int errorCode )
    {
        if ( callback == null )
        {
            return;
        }
        mainHandler.post( new Runnable()
        {
            @Override
            public void run()
            {
                callback.onHotspotResponse( status, response, errorCode );
            }
        } );
    }

    /**
     * The server's answer: {"hotspots":[{"uid":..,"ssid":..,"siteName":..,"siteAddress":..,
     * "siteType":..,"providerName":..,"latitude":..,"longitude":..,"distance":..}, ...]}.
     */
    private static List<LSHotspot> parseHotspots( String body ) throws Exception
    {
        JSONArray array = new JSONObject( body ).optJSONArray( "hotspots" );
        List<LSHotspot> hotspots = new ArrayList<LSHotspot>();
        for ( int i = 0; array != null && i < array.length(); i++ )
        {
            JSONObject item = array.getJSONObject( i );
            hotspots.add( new LSHotspot( item.optString( "uid" ), item.optString( "ssid" ), item.optString( "siteName" ),
                    item.optString( "siteAddress" ), item.optString( "siteType" ), item.optString( "providerName" ),
                    item.getDouble( "latitude" ), item.getDouble( "longitude" ), item.optDouble( "distance", 0 ) ) );
        }
        return hotspots;
    }

    private static List<LSHotspot> nearest( List<LSHotspot> hotspots, int maxResults )
    {
        Collections.sort( hotspots, new Comparator<LSHotspot>()
        {
            @Override
            public int compare( LSHotspot a, LSHotspot b )
            {
                return Double.compare( a.getDistance(), b.getDistance() );
            }
        } );
        return hotspots.size() > maxResults ? new ArrayList<LSHotspot>( hotspots.subList( 0, maxResults ) ) : hotspots;
    }

    private static boolean matches( String filter, String value )
    {
        return filter == null || filter.equals( value );
    }

    /**
     * Great-circle distance in kilometres.
     */
    static double distanceKm( double lat1, double long1, double lat2, double long2 )
    {
        double dLat = Math.toRadians( lat2 - lat1 );
        double dLong = Math.toRadians( long2 - long1 );
        double a = Math.sin( dLat / 2 ) * Math.sin( dLat / 2 ) + Math.cos( Math.toRadians( lat1 ) )
                * Math.cos( Math.toRadians( lat2 ) ) * Math.sin( dLong / 2 ) * Math.sin( dLong / 2 );
        return 2 * EARTH_RADIUS_KM * Math.asin( Math.sqrt( a ) );
    }

    private static void appendParam( StringBuilder url, String name, String value ) throws Exception
    {
        if ( value != null )
        {
            url.append( '&' ).append( name ).append( '=' ).append( URLEncoder.encode( value, "UTF-8" ) );
        }
    }

    private static String read( InputStream in ) throws Exception
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ( ( n = in.read( buffer ) ) != -1 )
            {
                out.write( buffer, 0, n );
            }
            return out.toString( "UTF-8" );
        } finally
        {
            in.close();
        }
    }
}
