/*
 * Builds the app's AppDatabase once through Room's builder, with main-thread queries allowed and a
 * migration from schema version 1 to 2. The migration renames each old table to a Temp name and
 * recreates it with the version-2 columns, primary key, foreign key and index. migrateData then
 * copies over the rows that have every NOT NULL column set and drops the Temp tables. createDb
 * ends with a count query, which makes Room open the database, so any creation or migration
 * happens there rather than at the first later DAO call. getDatabase returns null until createDb
 * has completed.
 */
package com.bramevel.hotspotfinder;


import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.migration.Migration;
import android.content.Context;

import com.bramevel.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

class DatabaseCreator {

    private static final String TAG = "DatabaseCreator";

    private DatabaseCreator mInstance;
    private AppDatabase mDb;
    private Context mContext;
    /**
     * Starts true, so only the first createDb call wins compareAndSet. The flag is never set back,
     * so every later call returns at once, whether the first call is still running or has
     * finished.
     */
    private final AtomicBoolean mInitializing = new AtomicBoolean(true);

    DatabaseCreator(Context context) {
        mContext = context;
    }

    /**
     * SELECT * depends on each Temp table keeping the same column order as the insert list. The
     * WHERE clauses skip rows that would break the new NOT NULL columns; a hotspot with a null
     * latitude, for example, is not copied. Offline locations are copied before the hotspots that
     * may refer to them. Any exception is logged and not rethrown.
     */
    private void migrateData(SupportSQLiteDatabase db) {
        try {
            db.execSQL("INSERT INTO LSOfflineLocation ('key','name','centerLat','centerLong','radius' ,'size' ,'spanLat','spanLong') SELECT * FROM LSOfflineLocationTemp " +
                    "WHERE `key` IS NOT NULL" +
                    " AND `centerLat` IS NOT NULL" +
                    " AND `centerLong` IS NOT NULL" +
                    " AND `radius` IS NOT NULL" +
                    " AND `size` IS NOT NULL" +
                    " AND `spanLat` IS NOT NULL" +
                    " AND `spanLong` IS NOT NULL");
            Log.i(TAG, "Inserted data to LSOfflineLocation");
            db.execSQL("DROP TABLE LSOfflineLocationTemp");
            Log.i(TAG, "Drop table LSOfflineLocationTemp");
            db.execSQL("INSERT INTO LSHotspot ('uid','city','country','customerId','macAddress' ," +
                    "'mapSearchName','mediaAccessType','offlineEntryKey' ,'popId','providerName','region','siteAddress' ," +
                    "'siteDescription','siteName','siteType' ,'ssid','state','latitude' ,'longitude','zomGid' ,'distance') SELECT * FROM LSHotspotTemp " +
                    "WHERE `uid` IS NOT NULL " +
                    "AND  `latitude` IS NOT NULL " +
                    "AND `longitude` IS NOT NULL" +
                    " AND `zomGid` IS NOT NULL " +
                    "AND `distance` IS NOT NULL");
            Log.i(TAG, "Inserted data to LSHotspot");

            db.execSQL("DROP TABLE LSHotspotTemp");
            Log.i(TAG, "LSHotspotTemp Deleted");
            Log.i(TAG, "Migration completed from 1 to 2");
        } catch (Exception e) {
            Log.e(TAG, "Migration failed from 1 to 2 :" + e);
        }
    }

    void createDb() {
        Log.d(TAG, "Creating DB from " + Thread.currentThread().getName());
        if (!mInitializing.compareAndSet(true, false))
            return; // Already initializing

        // Room runs this migration only when the file on disk is at version 1 and the delegate
        // asks for version 2.
        Migration MIGRATION_1_2 = new Migration(1, 2) {
            @Override
            public void migrate(SupportSQLiteDatabase db) {
                try {
                    Log.i(TAG, "Migration started from 1 to 2");

                    /**
                     * Rename Table
                     */
                    db.execSQL("ALTER TABLE LSOfflineLocation RENAME TO LSOfflineLocationTemp");
                    Log.i(TAG, "Rename table to LSOfflineLocationTemp");

                    /**
                     * Create New Table
                     */
                    db.execSQL("CREATE TABLE IF NOT EXISTS LSOfflineLocation ('key' TEXT NOT NULL,'name' TEXT,'centerLat' REAL NOT NULL,'centerLong' REAL NOT NULL," +
                            "'radius' REAL NOT NULL,'size' REAL NOT NULL,'spanLat' REAL NOT NULL,'spanLong' REAL NOT NULL," +
                            "Primary Key ('key'))");
                    Log.i(TAG, "Create data to LSOfflineLocationTemp");

                    /**
                     * Rename Table
                     */
                    db.execSQL("ALTER TABLE LSHotspot RENAME TO LSHotspotTemp");
                    Log.i(TAG, "Rename table to LSHotspotTemp");
                    // Index names are shared across the whole database and the renamed table keeps
                    // its index, so the index must be dropped before it can be created again on
                    // the new LSHotspot.
                    db.execSQL("DROP INDEX index_LSHotspot_offlineEntryKey");
                    Log.i(TAG, "Deleted index");

                    /**
                     * Create New Table
                     */
                    db.execSQL("CREATE TABLE IF NOT EXISTS LSHotspot ('uid' TEXT NOT NULL,'city' TEXT,'country' TEXT ," +
                            "'customerId' TEXT,'macAddress' TEXT ,'mapSearchName' TEXT,'mediaAccessType' TEXT," +
                            "'offlineEntryKey' TEXT ,'popId' TEXT,'providerName' TEXT,'region' TEXT,'siteAddress' TEXT ," +
                            "'siteDescription' TEXT,'siteName' TEXT,'siteType' TEXT ,'ssid' TEXT,'state' TEXT,'latitude' REAL NOT NULL ," +
                            "'longitude' REAL NOT NULL,'zomGid' INTEGER NOT NULL,'distance' REAL NOT NULL," +
                            "Primary Key ('uid')," +
                            "Foreign Key ('offlineEntryKey') REFERENCES LSOfflineLocation('key')" +
                            "ON UPDATE NO ACTION ON DELETE CASCADE)");
                    Log.i(TAG, "Create data to LSHotspot");

                    /**
                     * Create Index
                     */
                    db.execSQL("CREATE INDEX index_LSHotspot_offlineEntryKey ON LSHotspot (`offlineEntryKey`)");

                    /**
                     * Insert old data to new table
                     */
                    migrateData(db);
                } catch (Exception e) {
                    Log.e(TAG, "Migration failed from 1 to 2 :" + e);
                }
            }
        };

        RoomDatabase.Builder builder = Room.databaseBuilder(mContext, AppDatabase.class,
                AppDatabase.DATABASE_NAME);
        // Lets the count below, and later DAO calls, run on any thread, including the main one.
        builder.allowMainThreadQueries();
        builder.addMigrations(MIGRATION_1_2);
        AppDatabase database = (AppDatabase) builder.build();

        Log.i(TAG, "DB was populated in thread " + Thread.currentThread().getName());

        mDb = database;
        // The builder opens nothing by itself. This first query opens the database and triggers
        // creation or migration now, and its result is ignored.
        mDb.LSOfflineLocationDao().getLSOfflineLocationCount();
    }

    AppDatabase getDatabase() {
        return mDb;
    }
}
