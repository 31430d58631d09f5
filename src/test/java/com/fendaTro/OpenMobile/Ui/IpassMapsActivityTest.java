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
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.policy.ActivationState;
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
import java.util.Arrays;
import java.util.List;

import standin.AppState;
import standin.HotspotServer;
import standin.ProvisioningServer;

/**
 * The hotspot finder screen lists the hotspots around the device: online those of the hotspot
 * server that the provider's engine configuration names (of the user's company once activated),
 * offline those found there before.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = IpassMapsActivityTest.HotspotApp.class)
public class IpassMapsActivityTest {
    static HotspotServer hotspots;
    static ProvisioningServer provisioning;

    /**
     * The app of a provider whose engine configuration names its hotspot server; the provider
     * holds the account of company 20000 (PIN 1234), whose configuration names it too.
     */
    public static class HotspotApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                hotspots = new HotspotServer();
                hotspots.start();
                provisioning = new ProvisioningServer();
                provisioning.start();
                String engine = "<Engine><HotspotFinder><InApp><Hostname>" + hotspots.baseUrl()
                        + "</Hostname></InApp></HotspotFinder></Engine>";
                ProfileFolder.write(this, "Profile", "Engine.xml", engine);
                provisioning.putFile("Profile.zip", AppState.zip("Profile.xml", "<Profile id=\"20000\"><AccountID>20000</AccountID>"
                        + "<Version>1</Version><TargetBundle><Platform>Android</Platform></TargetBundle></Profile>"));
                provisioning.putFile("Directory.zip", AppState.zip("Engine.xml", engine));
                provisioning.addProfile("20000", "profile", "Profile.zip", "directory", "Directory.zip");
                provisioning.setAccount("20000", "1234");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            AppState.setServiceUrl(this, "profile_finder_url", provisioning.baseUrl() + "/profilefinder");
            AppState.setServiceUrl(this, "activation_login_url", provisioning.baseUrl() + "/login");
            AppState.setServiceUrl(this, "activation_update_url", provisioning.baseUrl() + "/update");
            AppState.setServiceUrl(this, "dialer_id_url", provisioning.baseUrl() + "/dialerid");
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        hotspots.stop();
        provisioning.stop();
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
        List<String> busy = Arrays.asList(context.getString(R.string.ms_hotspot_finder_locating),
                context.getString(R.string.ms_hotspot_finder_searching));
        assertTrue(AppState.waitFor(() -> !busy.contains(status.getText().toString()), 10000));
        ListAdapter list = ((ListView) screen.get().findViewById(R.id.hotspot_finder_list)).getAdapter();
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            shown.add((String) list.getItem(i));
        }
        screen.pause().stop().destroy();
        return shown;
    }

    @Test
    public void afterAnActivationOnlyTheCompanysAndPublicHotspotsAreListed() throws Exception {
        hotspots.addHotspot("20000", "own", "Own WiFi", "Office", "Provider", 52.521, 13.405);
        hotspots.addHotspot(null, "public", "Public WiFi", "Cafe", "Provider", 52.522, 13.405);
        hotspots.addHotspot("30000", "other", "Other WiFi", "Shop", "Provider", 52.523, 13.405);
        // on the app activated before (with no company), the user opens the activation link of company 20000
        Context context = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(context).setFirstLaunchDone();
        ActivationState.getInstance(context).setActivatedState(2);
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("clientx://provision?pid=20000&pin=1234")).setClass(context, ActivationActivity.class);
        ActivationActivity activation = Robolectric.buildActivity(ActivationActivity.class, link).setup().get();
        // the provisioning result takes the screen on
        assertTrue(AppState.waitFor(() -> shadowOf(activation).getNextStartedActivity() != null, 20000));

        List<String> shown = shownAt(52.52, 13.405);
        assertEquals(2, shown.size());
        assertTrue(shown.get(0).startsWith("Office (Own WiFi)"));
        assertTrue(shown.get(1).startsWith("Cafe (Public WiFi)"));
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

    @Test
    public void aClosedScreenStopsTheLocationUpdates() throws Exception {
        shownAt(52.52, 13.405);
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        assertTrue(shadowOf(manager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }
}
