package com.sollevel.auth.fhis.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollevel.auth.fhis2.ConfigGroup;
import com.sollevel.auth.fhis2.FHISConfig;
import com.sollevel.jsonlog.logger.JsonLogger;

import java.io.File;

/**
 * The FHIS2 database (fhis21.sqlite in the app's databases folder) that provisioning unzips: the
 * login configurations of the FHIS2 and PRP networks, in the tables that AuthDatabase creates.
 * prp_data names the configuration of a network (ssid, blob_id), prp_config holds it (blob_id,
 * blob_val, the JSON that FHISConfig reads). Provisioning closes it under lock before it replaces
 * the file; the next query opens the new one.
 */
public class FhisDatabase {

    public static final Object lock = new Object();

    private static FhisDatabase instance;

    private final Context context;
    private SQLiteDatabase database;

    private FhisDatabase(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized FhisDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new FhisDatabase(context);
        }
        return instance;
    }

    /**
     * The login configurations of the network, from the given source, in a group named after it;
     * the group is empty when the database or the network is not there.
     */
    public ConfigGroup getConfigGroup(String ssid, FHISConfig.ConfigSource source) {
        ConfigGroup group = new ConfigGroup(ssid);
        synchronized (lock) {
            if (database == null) {
                File file = context.getDatabasePath("fhis21.sqlite");
                if (!file.exists()) {
                    JsonLogger.i("OM.FhisDatabase", "no FHIS2 database");
                    return group;
                }
                try {
                    database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                } catch (Exception e) {
                    JsonLogger.e("OM.FhisDatabase", "cannot open FHIS2 database: ", e.getMessage());
                    return group;
                }
            }
            Cursor cursor = null;
            try {
                cursor = database.rawQuery("SELECT prp_config.blob_id, prp_config.blob_val FROM prp_data JOIN prp_config"
                        + " ON prp_config.blob_id = prp_data.blob_id WHERE prp_data.ssid = ?", new String[] { ssid });
                while (cursor.moveToNext()) {
                    group.configs.add(FHISConfig.parseJson(cursor.getLong(0), cursor.getString(1), source));
                }
            } catch (Exception e) {
                JsonLogger.e("OM.FhisDatabase", "cannot read the configurations of ", ssid, ": ", e.getMessage());
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return group;
    }

    public void close() {
        synchronized (lock) {
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }
}
