package com.bramevel.hotspotfinder;


import android.arch.persistence.room.RoomDatabase;
import com.bramevel.db.dao.LSHotspotDao;
import com.bramevel.db.dao.LSOfflineLocationDao;

/**
 * Main database of the app. Holds the accessors for the DAOs.
 */
public abstract class AppDatabase extends RoomDatabase
{

    /**
     * The file name the database is built under. Changing it opens a different, empty database.
     */
    static final String DATABASE_NAME = "location-service-db";

    public abstract LSHotspotDao LSHotspotDao();

    public abstract LSOfflineLocationDao LSOfflineLocationDao();
}
