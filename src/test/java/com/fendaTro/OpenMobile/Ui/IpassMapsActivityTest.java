package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.persistence.room.Room;
import android.content.Context;
import android.net.ConnectivityManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bramevel.LSCore;
import com.bramevel.db.entity.LSHotspotEntity;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.AppDatabase;
import com.fendaTro.OpenMobile.FreshApp;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Arrays;

import standin.AppState;

/**
 * The hotspot finder screen lists the hotspots around the device; without a connection it finds
 * them in the saved offline areas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IpassMapsActivityTest.OfflineApp.class)
public class IpassMapsActivityTest {
    /** The app started on a device without a network. */
    public static class OfflineApp extends FreshApp {
        @Override
        public void onCreate() {
            ConnectivityManager cm = getSystemService(ConnectivityManager.class);
            shadowOf(cm).setActiveNetworkInfo(null);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
            super.onCreate();
        }
    }

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    private static LSHotspotEntity hotspot(String uid, String ssid, String site, double lat, double lon) {
        LSHotspotEntity hotspot = new LSHotspotEntity();
        hotspot.setUid(uid);
        hotspot.setOfflineEntryKey("berlin");
        hotspot.setSsid(ssid);
        hotspot.setSiteName(site);
        hotspot.setLatitude(lat);
        hotspot.setLongitude(lon);
        return hotspot;
    }

    @Test
    public void offlineListsTheNearestSavedHotspotsFirst() throws Exception {
        // a saved offline area, in the hotspot finder's database
        AppDatabase database = Room.databaseBuilder(context, AppDatabase.class, "location-service-db")
                .allowMainThreadQueries().build();
        LSOfflineLocationEntity area = new LSOfflineLocationEntity();
        area.setKey("berlin");
        area.setName("Berlin");
        database.LSOfflineLocationDao().insert(area);
        database.LSHotspotDao().insertAll(Arrays.asList(
                hotspot("far", "Far WiFi", "Station", 52.54, 13.405),
                hotspot("near", "Near WiFi", "Cafe", 52.521, 13.405)));
        database.close();
        LSCore.initialize("key", null, context, null, "Test");

        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        IpassMapsActivity activity = Robolectric.setupActivity(IpassMapsActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.hotspot_finder_list);
        assertTrue(AppState.waitFor(() -> list.getAdapter().getCount() == 2, 5000));

        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("Cafe (Near WiFi)"));
        assertTrue(((String) list.getAdapter().getItem(1)).startsWith("Station (Far WiFi)"));
        assertEquals(context.getString(R.string.ms_hotspot_finder_found),
                ((TextView) activity.findViewById(R.id.hotspot_finder_status)).getText().toString());
    }
}
