/*
 * Lazily creates one process-wide holder, which builds the Room database file entitlement-info.db
 * and exposes it through getDb.
 */
package com.sollevel.entitlements;

import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public class EntitlementDatabaseHolder {
    /**
     * Starts true, and compareAndSet flips it to false on the first initDatabase call, so the
     * database is built at most once per holder.
     */
    private final AtomicBoolean initialized = new AtomicBoolean(true);
    private static EntitlementDatabaseHolder instance;
    private static Context appContext;
    private EntitlementDatabase database;

    private EntitlementDatabaseHolder(Context context){
        appContext = context;

        initDatabase();
    }

    private void initDatabase() {
        if (!initialized.compareAndSet(true, false)) {
            return;
        }

        RoomDatabase.Builder<EntitlementDatabase> builder = Room.databaseBuilder(
                appContext,EntitlementDatabase.class, "entitlement-info.db");
        // Lets DAO calls run on the main thread instead of Room throwing for main-thread queries.
        builder.allowMainThreadQueries();
        database = builder.build();
    }

    public static EntitlementDatabaseHolder getInstance(Context context) {
        if (instance == null){
            instance = new EntitlementDatabaseHolder(context);
        }
        return instance;
    }

    public EntitlementDatabase getDb() {
        return database;
    }
}
