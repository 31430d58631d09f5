package com.bramevel.hotspotfinder;

import a.a.b.b.f_2;

import com.bramevel.db.dao.LSHotspotDao;
import com.bramevel.db.dao.LSOfflineLocationDao;

/**
 * Main database of the app. Holds the accessors for the DAOs.
 */
public abstract class AppDatabase extends f_2
{

    /**
     * The file name the database is built under. Changing it opens a different, empty database.
     */
    static final String DATABASE_NAME = "location-service-db";

    public abstract LSHotspotDao LSHotspotDao();

    public abstract LSOfflineLocationDao LSOfflineLocationDao();
}
