package app.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.usage.NetworkUsage;
import app.usage.TrafficCounters;

/**
 * Bytes used per day on each type of network ("WiFi" and "MDS"), in the database
 * "network_usage.db". The system's byte counters are turned into usage by their growth since the
 * last counters of the same network type; the bytes counted are written to the day's row at each
 * time boundary.
 */
public class NetworkUsageDb extends UsageDb {

    private static final String DB_NAME = "network_usage.db";
    private static final String TABLE = "network_usage";

    private static NetworkUsageDb instance;

    private TrafficCounters lastWifi;
    private TrafficCounters lastMds;
    private long pendingWifiTx;
    private long pendingWifiRx;
    private long pendingMdsTx;
    private long pendingMdsRx;

    private NetworkUsageDb(Context context) {
        super(context, DB_NAME, TABLE, "date TEXT NOT NULL, type TEXT NOT NULL, "
                + "bytes_tx INTEGER NOT NULL, bytes_rx INTEGER NOT NULL, PRIMARY KEY(date, type)");
    }

    public static synchronized NetworkUsageDb getInstance(Context context) {
        if (instance == null) {
            Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
            instance = new NetworkUsageDb(appContext);
        }
        return instance;
    }

    private static TrafficCounters copy(TrafficCounters counters) {
        return new TrafficCounters(counters.getBytesTx(), counters.getBytesRx());
    }

    /**
     * The Wi-Fi counters from which Wi-Fi usage counts on.
     */
    public synchronized void setLastWifiCounters(TrafficCounters counters) {
        lastWifi = (counters != null) ? copy(counters) : null;
    }

    public synchronized void setLastMdsCounters(TrafficCounters counters) {
        lastMds = (counters != null) ? copy(counters) : null;
    }

    /**
     * Counts the growth of the given counters since the last ones of their network type. A
     * counter that went down (the device restarted) counts from zero. The first counters of a type
     * only start the count.
     */
    public synchronized void updateCounters(TrafficCounters wifiCounters, TrafficCounters mdsCounters) {
        if (wifiCounters != null) {
            if (lastWifi != null) {
                pendingWifiTx += growth(lastWifi.getBytesTx(), wifiCounters.getBytesTx());
                pendingWifiRx += growth(lastWifi.getBytesRx(), wifiCounters.getBytesRx());
            }
            lastWifi = copy(wifiCounters);
        }
        if (mdsCounters != null) {
            if (lastMds != null) {
                pendingMdsTx += growth(lastMds.getBytesTx(), mdsCounters.getBytesTx());
                pendingMdsRx += growth(lastMds.getBytesRx(), mdsCounters.getBytesRx());
            }
            lastMds = copy(mdsCounters);
        }
    }

    /**
     * Adds the bytes counted so far to the rows of the given day and starts counting anew.
     */
    public synchronized void handleTimeBoundary(String date) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            addBytes(db, date, "WiFi", pendingWifiTx, pendingWifiRx);
            addBytes(db, date, "MDS", pendingMdsTx, pendingMdsRx);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        pendingWifiTx = pendingWifiRx = pendingMdsTx = pendingMdsRx = 0;
    }

    private static void addBytes(SQLiteDatabase db, String date, String type, long tx, long rx) {
        if (tx == 0 && rx == 0) {
            return;
        }
        SQLiteStatement update = db.compileStatement(
                "UPDATE " + TABLE + " SET bytes_tx = bytes_tx + ?, bytes_rx = bytes_rx + ? WHERE date = ? AND type = ?");
        update.bindLong(1, tx);
        update.bindLong(2, rx);
        update.bindString(3, date);
        update.bindString(4, type);
        int changed = update.executeUpdateDelete();
        update.close();
        if (changed == 0) {
            ContentValues row = new ContentValues();
            row.put("date", date);
            row.put("type", type);
            row.put("bytes_tx", tx);
            row.put("bytes_rx", rx);
            db.insert(TABLE, null, row);
        }
    }

    private NetworkUsage sum(String where, String[] args) {
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT TOTAL(bytes_tx), TOTAL(bytes_rx) FROM " + TABLE + " WHERE " + where, args);
        try {
            if (c.moveToFirst()) {
                return new NetworkUsage(c.getLong(0), c.getLong(1));
            }
            return new NetworkUsage(0, 0);
        } finally {
            c.close();
        }
    }

    /**
     * The bytes of a network type from start through end, both days included.
     */
    public synchronized NetworkUsage getNetworkUsage(String start, String end, String type) {
        return sum("type = ? AND date >= ? AND date <= ?", new String[] { type, start, end });
    }

    /**
     * As getNetworkUsage, but the start day itself is left out.
     */
    public synchronized NetworkUsage getNetworkUsageIncludeEndOnly(String start, String end, String type) {
        return sum("type = ? AND date > ? AND date <= ?", new String[] { type, start, end });
    }

    /**
     * As getNetworkUsage, but the end day itself is left out.
     */
    public synchronized NetworkUsage getNetworkUsageIncludeStartOnly(String start, String end, String type) {
        return sum("type = ? AND date >= ? AND date < ?", new String[] { type, start, end });
    }

    /**
     * Merges the daily rows before the given day into one row per month and type, dated the
     * first day of the month.
     */
    public synchronized void consolidate(String date) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            Cursor c = db.rawQuery("SELECT substr(date, 1, 7) || '-01', type, TOTAL(bytes_tx), TOTAL(bytes_rx) FROM " + TABLE
                    + " WHERE date < ? GROUP BY substr(date, 1, 7), type", new String[] { date });
            ContentValues[] rows;
            try {
                rows = new ContentValues[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    ContentValues row = new ContentValues();
                    row.put("date", c.getString(0));
                    row.put("type", c.getString(1));
                    row.put("bytes_tx", c.getLong(2));
                    row.put("bytes_rx", c.getLong(3));
                    rows[i++] = row;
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
}
