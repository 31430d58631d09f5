package com.bramevel.hotspotfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.policy.ProfileFolder;

import com.bramevel.ILSHotspotResponseCallback;
import com.bramevel.LSCore;
import com.bramevel.LSHotspot;
import com.bramevel.LSHotspotResponse;
import com.bramevel.db.entity.LSHotspotEntity;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.hotspotfinder.constants.EnumSearchStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.AppState;
import standin.HotspotServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LSHotspotFinderTest {
    private Context context;
    private HotspotServer server;
    private EnumSearchStatus status;
    private LSHotspotResponse response;

    private final ILSHotspotResponseCallback callback = new ILSHotspotResponseCallback() {
        @Override
        public void onHotspotResponse(EnumSearchStatus searchStatus, LSHotspotResponse searchResponse, int errorCode) {
            status = searchStatus;
            response = searchResponse;
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppState.reset();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static LSHotspotEntity hotspot(String uid, String area, String ssid, double lat, double lon) {
        LSHotspotEntity hotspot = new LSHotspotEntity();
        hotspot.setUid(uid);
        hotspot.setOfflineEntryKey(area);
        hotspot.setSsid(ssid);
        hotspot.setLatitude(lat);
        hotspot.setLongitude(lon);
        return hotspot;
    }

    @Test
    public void nearbySearchAsksTheServerThatTheDirectoryNames() throws Exception {
        server = new HotspotServer();
        server.start();
        server.addHotspot(null, "u1", "Cafe WiFi", "Cafe", "Prov", 52.521, 13.41);
        server.addHotspot(null, "u2", "Harbour WiFi", "Harbour", "Prov", 53.55, 9.99);
        ProfileFolder.write(context, "Profile", "Profile.xml", "<Profile id=\"77\"><AccountID>99</AccountID></Profile>");
        ProfileFolder.write(context, "Profile", "Engine.xml", "<Engine><HotspotFinder><InApp><Hostname>"
                + server.baseUrl() + "</Hostname></InApp></HotspotFinder></Engine>");

        // as the app starts it: no server named
        LSCore.initialize("key", null, context, null, "Test");
        LSCore.getHotspotFinder().performNearbyQueryByLocation(52.52, 13.405, 50, 3, null, null, callback);

        assertTrue(AppState.waitFor(() -> status != null, 5000));
        assertEquals(EnumSearchStatus.HOTSPOT_SEARCH_SUCCESS, status);
        List<LSHotspot> hotspots = response.getHotspots();
        assertEquals(1, hotspots.size());
        assertEquals("Cafe WiFi", hotspots.get(0).getSsid());
    }

    @Test
    public void offlineSearchFindsTheNearestSavedHotspotsUntilTheirAreaIsDeleted() throws Exception {
        DatabaseCreator creator = new DatabaseCreator(context);
        creator.createDb();
        LSOfflineLocationEntity area = new LSOfflineLocationEntity();
        area.setKey("berlin");
        area.setName("Berlin");
        creator.getDatabase().LSOfflineLocationDao().insert(area);
        creator.getDatabase().LSHotspotDao().insertAll(Arrays.asList(
                hotspot("far", "berlin", "Far WiFi", 52.56, 13.405),
                hotspot("near", "berlin", "Near WiFi", 52.521, 13.405),
                hotspot("out", "berlin", "Out WiFi", 52.7, 13.405)));
        creator.getDatabase().close();

        LSCore.initialize("key", null, context, null, "Test");
        LSHotspotFinder finder = LSCore.getHotspotFinder();
        // within 10 km: near (0.1 km) before far (4.4 km); out (20 km) is not
        finder.performOfflineQueryByLocation(52.52, 13.405, 10, 3, null, null, callback);
        assertTrue(AppState.waitFor(() -> status != null, 5000));
        assertEquals(EnumSearchStatus.OFFLINE_SEARCH_SUCCESS, status);
        List<LSHotspot> hotspots = response.getHotspots();
        assertEquals(2, hotspots.size());
        assertEquals("Near WiFi", hotspots.get(0).getSsid());
        assertEquals("Far WiFi", hotspots.get(1).getSsid());

        // what the app's "delete offline data" does
        for (LSOfflineLocationEntity saved : finder.getSavedOfflineLocations()) {
            finder.deleteOfflineLocationEntity(saved.getKey());
        }
        status = null;
        finder.performOfflineQueryByLocation(52.52, 13.405, 10, 3, null, null, callback);
        assertTrue(AppState.waitFor(() -> status != null, 5000));
        assertTrue(response.getHotspots().isEmpty());
    }

    @Test
    public void versionOneDataIsThereWhenTheUpdatedAppOpensIt() throws Exception {
        // the version 1 tables allowed nulls: the area saved without its centre is not kept, its hotspot is
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AppDatabase.DATABASE_NAME), null);
        old.execSQL("CREATE TABLE LSOfflineLocation (key TEXT PRIMARY KEY, name TEXT, centerLat REAL, centerLong REAL,"
                + " radius REAL, size REAL, spanLat REAL, spanLong REAL)");
        old.execSQL("CREATE TABLE LSHotspot (uid TEXT PRIMARY KEY, city TEXT, country TEXT, customerId TEXT, macAddress TEXT,"
                + " mapSearchName TEXT, mediaAccessType TEXT, offlineEntryKey TEXT, popId TEXT, providerName TEXT, region TEXT,"
                + " siteAddress TEXT, siteDescription TEXT, siteName TEXT, siteType TEXT, ssid TEXT, state TEXT, latitude REAL,"
                + " longitude REAL, zomGid INTEGER, distance REAL)");
        old.execSQL("CREATE INDEX index_LSHotspot_offlineEntryKey ON LSHotspot (offlineEntryKey)");
        old.execSQL("INSERT INTO LSOfflineLocation VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[] { "berlin", "Berlin", 52.52, 13.405, 10, 1, 0.1, 0.1 });
        old.execSQL("INSERT INTO LSOfflineLocation (key, name) VALUES (?, ?)", new Object[] { "draft", "Draft" });
        old.execSQL("INSERT INTO LSHotspot (uid, offlineEntryKey, ssid, latitude, longitude, zomGid, distance)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?), (?, ?, ?, ?, ?, ?, ?)", new Object[] { "near", "berlin", "Near WiFi", 52.521,
                13.405, 0, 0, "away", "draft", "Away WiFi", 48.1, 11.6, 0, 0 });
        old.setVersion(1);
        old.close();

        LSCore.initialize("key", null, context, null, "Test");
        LSHotspotFinder finder = LSCore.getHotspotFinder();
        List<LSOfflineLocationEntity> areas = finder.getSavedOfflineLocations();
        assertEquals(1, areas.size());
        assertEquals("berlin", areas.get(0).getKey());
        finder.performOfflineQueryByLocation(52.52, 13.405, 10, 3, null, null, callback);
        assertTrue(AppState.waitFor(() -> status != null, 5000));
        assertEquals("Near WiFi", response.getHotspots().get(0).getSsid());
    }
}
