package com.sollevel.auth.fhis.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The FHIS2 database (fhis21.sqlite in the app's databases folder) that provisioning unzips.
 * Provisioning closes it under lock before it replaces the file.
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

    public void close() {
        synchronized (lock) {
            if (database != null) {
                database.close();
                database = null;
            }
        }
    }
}
