package app.core.policy.networks;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The network lists an older client kept in its own database (networklists.db): each record is
 * an SSID on a named list, "blacklist" for the networks the provider barred. Upgrades count them,
 * drop the barred ones and bring the database to the current version.
 */
public class NetworkListStore extends SQLiteOpenHelper {

    private static final String DB_NAME = "networklists.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "network_list";

    private static NetworkListStore instance;

    private NetworkListStore(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    public static synchronized NetworkListStore getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkListStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Opening the database runs its creation or upgrade.
     */
    public static void checkDbUpgrade(Context context) {
        getInstance(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (list TEXT NOT NULL, ssid TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }

    /**
     * The records of all lists.
     */
    public int getMLRecordCount() {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE, null);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    public void removeBlackListEntries() {
        getWritableDatabase().delete(TABLE, "list = ?", new String[] { "blacklist" });
    }
}
