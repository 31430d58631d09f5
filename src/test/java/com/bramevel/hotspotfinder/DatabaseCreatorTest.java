package com.bramevel.hotspotfinder;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bramevel.db.entity.LSHotspotEntity;
import com.bramevel.db.entity.LSOfflineLocationEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DatabaseCreatorTest {

    /**
     * A version 1 database: the same tables with nullable numbers.
     */
    private static void writeVersion1(Context context) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(AppDatabase.DATABASE_NAME), null);
        db.execSQL("CREATE TABLE LSOfflineLocation (key TEXT NOT NULL, name TEXT, centerLat REAL, centerLong REAL, "
                + "radius REAL, size REAL, spanLat REAL, spanLong REAL, PRIMARY KEY(key))");
        db.execSQL("CREATE TABLE LSHotspot (uid TEXT NOT NULL, city TEXT, country TEXT, customerId TEXT, macAddress TEXT, "
                + "mapSearchName TEXT, mediaAccessType TEXT, offlineEntryKey TEXT, popId TEXT, providerName TEXT, "
                + "region TEXT, siteAddress TEXT, siteDescription TEXT, siteName TEXT, siteType TEXT, ssid TEXT, "
                + "state TEXT, latitude REAL, longitude REAL, zomGid INTEGER, distance REAL, PRIMARY KEY(uid), "
                + "FOREIGN KEY(offlineEntryKey) REFERENCES LSOfflineLocation(key) ON UPDATE NO ACTION ON DELETE CASCADE)");
        db.execSQL("CREATE INDEX index_LSHotspot_offlineEntryKey ON LSHotspot (offlineEntryKey)");
        db.execSQL("INSERT INTO LSOfflineLocation VALUES ('berlin', 'Berlin', 52.52, 13.405, 10, 1, 0.2, 0.3)");
        db.execSQL("INSERT INTO LSHotspot VALUES ('h1', 'Berlin', 'DE', 'c1', NULL, NULL, NULL, 'berlin', NULL, 'Prov', "
                + "NULL, 'Alexanderplatz', NULL, 'Cafe', NULL, 'Cafe WiFi', NULL, 52.521, 13.41, 7, 0)");
        db.setVersion(1);
        db.close();
    }

    private static boolean tempTablesLeft(AppDatabase database) {
        SupportSQLiteDatabase db = database.getOpenHelper().getReadableDatabase();
        Cursor cursor = db.query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name LIKE '%Temp'");
        try {
            cursor.moveToFirst();
            return cursor.getInt(0) > 0;
        } finally {
            cursor.close();
        }
    }

    @Test
    public void version1DatabaseIsMigratedWithItsRowsAndQueried() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writeVersion1(context);

        DatabaseCreator creator = new DatabaseCreator(context);
        creator.createDb();
        AppDatabase database = creator.getDatabase();
        // the rows are copied on a thread of their own
        long end = System.currentTimeMillis() + 5000;
        while (tempTablesLeft(database) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        List<LSOfflineLocationEntity> locations = database.LSOfflineLocationDao().loadLSOfflineLocations();
        assertEquals(1, locations.size());
        assertEquals("Berlin", locations.get(0).getName());
        assertEquals(0.3, locations.get(0).getSpanLong(), 0);
        List<LSHotspotEntity> hotspots = database.LSHotspotDao().loadHotspotsInArea(52.5, 52.6, 13.4, 13.5);
        assertEquals(1, hotspots.size());
        assertEquals("Cafe WiFi", hotspots.get(0).getSsid());
        assertEquals(7, hotspots.get(0).getZomGid());

        database.close();
    }
}
