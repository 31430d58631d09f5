package app.themis.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.themis.ApResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The access points already probed, one row per SSID and BSSID with the time it was recorded, in
 * the app's "themis_probes" database. A row is kept for a day.
 */
public class ProbeStore extends SQLiteOpenHelper {
    private static final String TABLE = "probes";
    private static final long EXPIRY_MS = 86400000L;

    public ProbeStore(Context context) {
        super(context, "themis_probes", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, ssid TEXT, bssid TEXT, recorded INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The id of one probed AP: its SSID and BSSID.
     */
    public String createId(String ssid, String bssid) {
        return ssid + "|" + bssid;
    }

    /**
     * Records each BSSID of the response as probed now; a BSSID recorded before gets the new time.
     */
    public synchronized void addProbeResponse(ApResponse response) {
        SQLiteDatabase db = getWritableDatabase();
        long now = System.currentTimeMillis();
        for (String bssid : response.bssids) {
            ContentValues row = new ContentValues();
            row.put("id", createId(response.ssid, bssid));
            row.put("ssid", response.ssid);
            row.put("bssid", bssid);
            row.put("recorded", now);
            db.insertWithOnConflict(TABLE, null, row, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public synchronized void deleteExpiredProbeRows() {
        getWritableDatabase().delete(TABLE, "recorded < ?", new String[] { String.valueOf(System.currentTimeMillis() - EXPIRY_MS) });
    }

    /**
     * The ids of every recorded AP.
     */
    public synchronized List<String> getCachedSsids() {
        List<String> ids = new ArrayList<String>();
        Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "id" }, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
