package app.core.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.core.events.EventBus;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.policy.ConnectionRecord;
import app.wifi.manager.WifiNetwork;

import com.sollevel.events.OMConnectionResultEvent;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The networks the device connected to lately, newest first, in the database
 * "recent_connections.db". Each successful connection adds a row; only the latest 20 are kept.
 */
public class RecentConnectionDb {

    private static final String DB_NAME = "recent_connections.db";
    private static final String TABLE = "recent_connection";
    private static final int MAX_ROWS = 20;

    private static RecentConnectionDb instance;

    private final Context context;
    private final Helper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (ssid TEXT NOT NULL, dir_id TEXT, exclusive INTEGER NOT NULL, "
                    + "timestamp INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private class ConnectionResultSubscriber extends EventSubscriber<OMConnectionResultEvent> {
        @Override
        public void onEvent(OMConnectionResultEvent event) {
            if (event.getStatus() == ConnectionStatus.CONNECTED && event.getNetwork() instanceof WifiNetwork) {
                add((WifiNetwork) event.getNetwork());
            }
        }
    }

    private RecentConnectionDb(Context context) {
        this.context = context;
        this.helper = new Helper(context);
        EventBus.getInstance().subscribe(OMConnectionResultEvent.class, new ConnectionResultSubscriber());
    }

    public static synchronized RecentConnectionDb getInstance(Context context) {
        if (instance == null) {
            Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
            instance = new RecentConnectionDb(appContext);
        }
        return instance;
    }

    synchronized void add(WifiNetwork network) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("ssid", network.getSSID());
        row.put("dir_id", network.getDirID());
        row.put("exclusive", network.isExclusive() ? 1 : 0);
        row.put("timestamp", System.currentTimeMillis());
        db.insert(TABLE, null, row);
        db.execSQL("DELETE FROM " + TABLE + " WHERE rowid NOT IN (SELECT rowid FROM " + TABLE
                + " ORDER BY timestamp DESC, rowid DESC LIMIT ?)", new Object[] { MAX_ROWS });
    }

    public synchronized List<ConnectionRecord> getRecentConnections() {
        List<ConnectionRecord> list = new ArrayList<>();
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        Cursor c = helper.getReadableDatabase().query(TABLE, new String[] { "ssid", "dir_id", "exclusive", "timestamp" },
                null, null, null, null, "timestamp DESC, rowid DESC");
        try {
            while (c.moveToNext()) {
                list.add(new ConnectionRecord(c.getString(0), c.getString(1), c.getInt(2) != 0,
                        format.format(new Date(c.getLong(3)))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void clear() {
        helper.getWritableDatabase().delete(TABLE, null, null);
    }

    /**
     * Copies the database into the app's external files; the number of rows copied, -1 on
     * failure.
     */
    public synchronized int dumpDb() {
        int rows = getRecentConnections().size();
        helper.close();
        return NetworkUsageDb.copyFile(context.getDatabasePath(DB_NAME), new File(context.getExternalFilesDir(null), DB_NAME)) ? rows : -1;
    }
}
