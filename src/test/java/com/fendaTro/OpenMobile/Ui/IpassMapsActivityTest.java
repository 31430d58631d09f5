package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import standin.AppState;
import standin.HotspotServer;

/**
 * The hotspot finder screen lists the hotspots around the device: online those of the hotspot
 * server that the provider's engine configuration names, offline those found there before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IpassMapsActivityTest.HotspotApp.class)
public class IpassMapsActivityTest {
    static HotspotServer hotspots;

    /** The app of a provider whose engine configuration names its hotspot server. */
    public static class HotspotApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                hotspots = new HotspotServer();
                hotspots.start();
                ProfileFolder.write(this, "Profile", "Profile.xml", "<Profile id=\"20000\"><AccountID>20000</AccountID></Profile>");
                ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><HotspotFinder><InApp><Hostname>"
                        + hotspots.baseUrl() + "</Hostname></InApp></HotspotFinder></Engine>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        hotspots.stop();
    }

    /** The screen opened with the device at the point, closed again; what it listed. */
    private static List<String> shownAt(double latitude, double longitude) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        ShadowLocationManager locations = shadowOf(context.getSystemService(LocationManager.class));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

        ActivityController<IpassMapsActivity> screen = Robolectric.buildActivity(IpassMapsActivity.class).setup();
        TextView status = (TextView) screen.get().findViewById(R.id.hotspot_finder_status);
        String searching = context.getString(R.string.ms_hotspot_finder_searching);
        assertTrue(AppState.waitFor(() -> !status.getText().toString().equals(searching), 5000));
        ListAdapter list = ((ListView) screen.get().findViewById(R.id.hotspot_finder_list)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add((String) list.getItem(i));
        }
        screen.pause().stop().destroy();
        return shown;
    }

    @Test
    public void aPlaceSearchedOnlineListsTheSameHotspotsOffline() throws Exception {
        hotspots.addHotspot(null, "far", "Far WiFi", "Station", "Provider", 52.54, 13.405);
        hotspots.addHotspot(null, "near", "Near WiFi", "Cafe", "Provider", 52.521, 13.405);
        List<String> online = shownAt(52.52, 13.405);
        assertEquals(2, online.size());
        assertTrue(online.get(0).startsWith("Cafe (Near WiFi)"));

        // mobile data off, the device joins a hotspot that has not let it online yet
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(context.getSystemService(WifiManager.class)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("Hotspot".getBytes(StandardCharsets.UTF_8)).setBssid("00:11:22:33:44:55").setNetworkId(1).build());
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTING)).putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55"));
        assertTrue(AppState.waitFor(() -> !ConnectionUtil.isMobileConnected(), 5000));

        assertEquals(online, shownAt(52.52, 13.405));
    }
}
