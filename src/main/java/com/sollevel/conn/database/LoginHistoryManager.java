/*
 * Process-wide holder of the login-history database. getInstance creates the single manager, whose
 * constructor opens the Room database once with the 1-to-2 migration registered and main-thread
 * queries allowed. The migration calls back into copyDataFromTemp to move rows out of the renamed
 * old table. performMaintenance compares the database file size with a resource limit and deletes
 * rows through the DAO when the limit is reached.
 */
package com.sollevel.conn.database;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.arch.persistence.room.RoomDatabase;

import android.content.Context;

import de.telekom.gca.R;
import app.device.Logger2;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoginHistoryManager {

    private static LoginHistoryManager instance;
    private static Context appContext;

    /**
     * compareAndSet lets openDatabase build the database at most once per manager.
     */
    private final AtomicBoolean initPending = new AtomicBoolean(true);
    private LoginHistoryDatabase database;
    /**
     * Receives this manager so its migration can call copyDataFromTemp; field initialisers run
     * before the constructor body, so it exists when openDatabase registers it.
     */
    private final Migration1To2 migration1To2 = new Migration1To2(this,1,2);

    private LoginHistoryManager(Context context) {
        appContext = context;
        openDatabase();
    }

    private void openDatabase() {
        if (!initPending.compareAndSet(true, false)) {
            return;
        }

        RoomDatabase.Builder<LoginHistoryDatabase> builder =
                Room.databaseBuilder(
                        appContext,
                        LoginHistoryDatabase.class,
                        "login-history.db");
        builder.addMigrations(migration1To2);
        // The count query below is the first access and opens the file, so any pending migration
        // runs during construction.
        builder.allowMainThreadQueries();
        database = builder.build();
        Logger2.i("SMC.AmIOnDatabaseCreator", "Login history table count : "+ database.getLoginHistoryDao().getAllCount());
    }

    /**
     * Only rows with non-null timestamp, errorCode and ttl are copied, since the new table
     * declares those NOT NULL. The temp table is then dropped. Failures are logged and not
     * rethrown.
     */
    final void copyDataFromTemp(SupportSQLiteDatabase database) {
        try {
            database.execSQL("INSERT INTO amionHistory" +
                    " ('timestamp','clocHash','klocHash','authMethod','ssid','errorCode','ttl')" +
                    " SELECT * FROM amionHistoryTemp WHERE `timestamp` IS NOT NULL AND `errorCode` IS NOT NULL AND `ttl` IS NOT NULL");
            Logger2.i("SMC.AmIOnDatabaseCreator", "Inserted data to amionHistory");
            database.execSQL("DROP TABLE amionHistoryTemp");
            Logger2.i("SMC.AmIOnDatabaseCreator", "Drop table amionHistory");
            Logger2.i("SMC.AmIOnDatabaseCreator", "Migration completed from 1 to 2");
        } catch (Exception e) {
            Logger2.e("SMC.AmIOnDatabaseCreator", "Migration failed from 1 to 2 :"+e);
        }
    }

    public static LoginHistoryManager getInstance(Context context) {
        if (instance == null) {
            instance = new LoginHistoryManager(context);
        }
        return instance;
    }

    public LoginHistoryDatabase getDb() {
        return database;
    }

    public void performMaintenance() {
        String path = appContext.getDatabasePath("login-history.db").getAbsolutePath();
        // File.length is in bytes and is 0 when the file does not exist, so the resource limit is
        // compared in bytes.
        long fileSize = new File(path).length();
        if (fileSize >= appContext.getResources().getInteger(R.integer.amion_db_max_size)) {
            database.getLoginHistoryDao().deleteLowPrioErrorCodes(18100);
        }
    }
}
