package app.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.device.Logger2;
import app.usage.AppUsageRecord;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bytes used per day by each app, in the database "app_usage.db". An app's usage is the growth
 * of its byte counters since they were last seen; it is written to the day's row at each time
 * boundary.
 */
public class AppUsageDb extends UsageDb {

    private static final String TAG = "OM.AppUsageDb";
    private static final String DB_NAME = "app_usage.db";
    private static final String TABLE = "app_usage";

    private static AppUsageDb instance;

    private final HashMap<String, long[]> lastCounters = new HashMap<>();
    private final HashMap<String, long[]> pending = new HashMap<>();
    private final HashMap<String, String> appNames = new HashMap<>();

    private AppUsageDb(Context context) {
        super(context, DB_NAME, TABLE, "date TEXT NOT NULL, process_name TEXT NOT NULL, app_name TEXT, "
                + "bytes_tx INTEGER NOT NULL, bytes_rx INTEGER NOT NULL, PRIMARY KEY(date, process_name)");
    }

    public static synchronized AppUsageDb getInstance(Context context) {
        if (instance == null) {
            Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
            instance = new AppUsageDb(appContext);
        }
        return instance;
    }

    /**
     * Counts the growth of each app's counters since they were last seen; an app seen for the
     * first time only starts its count.
     */
    public synchronized void updateCounters(ArrayList<AppUsageRecord> apps) {
        if (apps == null) {
            return;
        }
        for (AppUsageRecord app : apps) {
            String key = app.getProcessName();
            appNames.put(key, app.getAppName());
            long[] last = lastCounters.get(key);
            if (last != null) {
                long[] p = pending.get(key);
                if (p == null) {
                    p = new long[2];
                    pending.put(key, p);
                }
                p[0] += growth(last[0], app.getBytesTx());
                p[1] += growth(last[1], app.getBytesRx());
            }
            lastCounters.put(key, new long[] { app.getBytesTx(), app.getBytesRx() });
        }
    }

    /**
     * Adds the bytes counted so far to the given day's rows and starts counting anew.
     */
    public synchronized void handleTimeBoundary(String date, ArrayList<AppUsageRecord> apps) {
        updateCounters(apps);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (String process : pending.keySet()) {
                long[] p = pending.get(process);
                if (p[0] == 0 && p[1] == 0) {
                    continue;
                }
                SQLiteStatement update = db.compileStatement("UPDATE " + TABLE
                        + " SET bytes_tx = bytes_tx + ?, bytes_rx = bytes_rx + ? WHERE date = ? AND process_name = ?");
                update.bindLong(1, p[0]);
                update.bindLong(2, p[1]);
                update.bindString(3, date);
                update.bindString(4, process);
                int changed = update.executeUpdateDelete();
                update.close();
                if (changed == 0) {
                    ContentValues row = new ContentValues();
                    row.put("date", date);
                    row.put("process_name", process);
                    row.put("app_name", appNames.get(process));
                    row.put("bytes_tx", p[0]);
                    row.put("bytes_rx", p[1]);
                    db.insert(TABLE, null, row);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        pending.clear();
    }

    /**
     * Each app's bytes from start through end, both days included.
     */
    public synchronized ArrayList<AppUsageRecord> getAppUsage(String start, String end) {
        ArrayList<AppUsageRecord> list = new ArrayList<>();
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT process_name, MAX(app_name), TOTAL(bytes_tx), TOTAL(bytes_rx) FROM "
                + TABLE + " WHERE date >= ? AND date <= ? GROUP BY process_name", new String[] { start, end });
        try {
            while (c.moveToNext()) {
                list.add(new AppUsageRecord(start, c.getString(1), c.getString(0), 0, c.getLong(2), c.getLong(3)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Merges the rows before the given day into one row per app and month.
     */
    public synchronized void consolidate(String date) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT substr(date, 1, 7) || '-01', process_name, MAX(app_name), TOTAL(bytes_tx), TOTAL(bytes_rx) FROM "
                    + TABLE + " WHERE date < ? GROUP BY substr(date, 1, 7), process_name", new String[] { date });
            List<ContentValues> rows = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    ContentValues row = new ContentValues();
                    row.put("date", c.getString(0));
                    row.put("process_name", c.getString(1));
                    row.put("app_name", c.getString(2));
                    row.put("bytes_tx", c.getLong(3));
                    row.put("bytes_rx", c.getLong(4));
                    rows.add(row);
                }
            } finally {
                c.close();
            }
            db.delete(TABLE, "date < ?", new String[] { date });
            for (ContentValues row : rows) {
                db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Writes each app's bytes per month to "app_usage_consolidated.csv" in the app's files; the
     * files written, null on failure.
     */
    public synchronized ArrayList<String> saveConsolidatedUsage() {
        File file = new File(context.getFilesDir(), "app_usage_consolidated.csv");
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT substr(date, 1, 7), process_name, MAX(app_name), TOTAL(bytes_tx), TOTAL(bytes_rx) FROM "
                + TABLE + " GROUP BY substr(date, 1, 7), process_name", null);
        FileWriter out = null;
        try {
            out = new FileWriter(file, true);
            while (c.moveToNext()) {
                out.write(c.getString(0) + "," + c.getString(1) + "," + c.getString(2) + "," + c.getLong(3) + "," + c.getLong(4) + "\n");
            }
        } catch (IOException e) {
            Logger2.e(TAG, "saveConsolidatedUsage: ", e.getMessage());
            return null;
        } finally {
            c.close();
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                Logger2.e(TAG, e.getMessage());
            }
        }
        ArrayList<String> files = new ArrayList<>();
        files.add(file.getAbsolutePath());
        return files;
    }
}
