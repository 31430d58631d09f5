package com.sollevel.auth.fhis.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.sollevel.jsonlog.logger.JsonLogger;

import java.io.File;

/**
 * The FHIS database that provisioning unzips into the app's databases folder (fhis.sqlite): one
 * row per network in the table fhis (ssid TEXT PRIMARY KEY, data TEXT), data being the JSON that
 * FhisDataRecord reads. Provisioning closes the store under lock before it replaces the file;
 * the next query opens the new one.
 */
public class FhisDataStore {

	public static final Object lock = new Object();

	private static FhisDataStore instance;

	private final Context context;
	private SQLiteDatabase database;

	private FhisDataStore(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FhisDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new FhisDataStore(context);
		}
		return instance;
	}

	/**
	 * The FHIS data of the network, or null when the database or the network is not there or its
	 * data cannot be read.
	 */
	public FhisData getFhisData(String ssid) {
		synchronized (lock) {
			if (ssid == null) {
				return null;
			}
			if (database == null) {
				File file = context.getDatabasePath("fhis.sqlite");
				if (!file.exists()) {
					JsonLogger.i("OM.FhisDataStore", "no FHIS database");
					return null;
				}
				try {
					database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
				} catch (Exception e) {
					JsonLogger.e("OM.FhisDataStore", "cannot open FHIS database: ", e.getMessage());
					return null;
				}
			}
			Cursor cursor = null;
			try {
				cursor = database.rawQuery("SELECT data FROM fhis WHERE ssid = ?", new String[] { ssid });
				if (cursor.moveToFirst()) {
					return new FhisDataRecord(cursor.getString(0));
				}
			} catch (Exception e) {
				JsonLogger.e("OM.FhisDataStore", "cannot read FHIS data of ", ssid, ": ", e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return null;
		}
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
