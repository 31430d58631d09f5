package com.bramevel.ui.activity;

import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.LSCore;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;
import com.bramevel.location.LSLocationListener;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The hotspot finder screen: lists the hotspots around the device's location, nearest first.
 * While the device is online it asks the hotspot server, otherwise it searches the saved offline
 * areas; a change of connectivity searches again from the other source. Subclasses say whether the
 * device is online.
 */
public abstract class MapsActivity extends AppCompatActivity implements LSLocationListener, ILSHotspotResponseCallback
{
    private static final int SEARCH_RADIUS_KM = 5;
    private static final int MAX_RESULTS = 50;

    private TextView statusText;
    private ArrayAdapter<String> hotspotAdapter;
    private Location lastLocation;
    private boolean resumed;

    protected abstract boolean isConnected();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.hotspot_finder_activity );
        setTitle( R.string.option_hotspot_finder );
        statusText = ( TextView ) findViewById( R.id.hotspot_finder_status );
        ListView hotspotList = ( ListView ) findViewById( R.id.hotspot_finder_list );
        hotspotAdapter = new ArrayAdapter<String>( this, android.R.layout.simple_list_item_1, new ArrayList<String>() );
        hotspotList.setAdapter( hotspotAdapter );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        resumed = true;
        statusText.setText( R.string.ms_hotspot_finder_locating );
        search();
        // The last known location, when there is one, arrives at once.
        LSCore.getLocationHelper().registerListener( true, this );
    }

    @Override
    protected void onPause()
    {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        LSCore.getLocationHelper().unregisterListener( this );
        super.onDestroy();
    }

    /**
     * Searches again around the last location, online or offline as connected says.
     */
    protected void onConnectivityChanged( boolean connected )
    {
        search();
    }

    @Override
    public void onLocationChanged( Location location )
    {
        lastLocation = location;
        search();
    }

    private void search()
    {
        if ( !resumed || lastLocation == null )
        {
            return;
        }
        statusText.setText( R.string.ms_hotspot_finder_searching );
        double latitude = lastLocation.getLatitude();
        double longitude = lastLocation.getLongitude();
        if ( isConnected() )
        {
            LSCore.getHotspotFinder().performNearbyQueryByLocation( latitude, longitude, SEARCH_RADIUS_KM, MAX_RESULTS,
                    null, null, this );
        } else
        {
            LSCore.getHotspotFinder().performOfflineQueryByLocation( latitude, longitude, SEARCH_RADIUS_KM, MAX_RESULTS,
                    null, null, this );
        }
    }

    @Override
    public void onHotspotResponse( EnumSearchStatus status, LSHotspotResponse response, int errorCode )
    {
        if ( isFinishing() )
        {
            return;
        }
        hotspotAdapter.clear();
        if ( response == null )
        {
            statusText.setText( R.string.ms_hotspot_finder_failed );
            return;
        }
        List<LSHotspot> hotspots = response.getHotspots();
        for ( LSHotspot hotspot : hotspots )
        {
            hotspotAdapter.add( String.format( Locale.US, "%s (%s), %.1f km", hotspot.getSiteName(), hotspot.getSsid(),
                    hotspot.getDistance() ) );
        }
        statusText.setText( hotspots.isEmpty() ? R.string.ms_hotspot_finder_none : R.string.ms_hotspot_finder_found );
    }
}
