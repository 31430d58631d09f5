package app.core.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.device.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * What AppUsageDb and NetworkUsageDb share: a database of one table of bytes counted, its
 * deletion, and its copy to and from the app's external files.
 */
abstract class UsageDb {

    private static final String TAG = "OM.UsageDb";

    final Context context;
    final SQLiteOpenHelper helper;
    private final String dbName;
    private final String table;

    UsageDb(Context context, String dbName, String table, String columns) {
        this.context = context;
        this.dbName = dbName;
        this.table = table;
        final String create = "CREATE TABLE " + table + " (" + columns + ")";
        this.helper = new SQLiteOpenHelper(context, dbName, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(create);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The growth of a byte counter; a counter that went down (the device restarted) counts from
     * zero.
     */
    static long growth(long last, long now) {
        return (now >= last) ? now - last : now;
    }

    public synchronized void delete() {
        helper.getWritableDatabase().delete(table, null, null);
    }

    private int rowCount() {
        Cursor c = helper.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Copies the database into the app's external files; the number of rows copied, -1 on
     * failure.
     */
    public synchronized int dumpDb() {
        helper.close();
        int rows = rowCount();
        return copyFile(context.getDatabasePath(dbName), new File(context.getExternalFilesDir(null), dbName)) ? rows : -1;
    }

    /**
     * Replaces the database with the copy in the app's external files; the number of rows it
     * holds, -1 on failure.
     */
    public synchronized int importDb() {
        helper.close();
        if (!copyFile(new File(context.getExternalFilesDir(null), dbName), context.getDatabasePath(dbName))) {
            return -1;
        }
        return rowCount();
    }

    static boolean copyFile(File from, File to) {
        if (from == null || to == null || !from.exists()) {
            return false;
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            Logger2.e(TAG, "copy failed: ", e.getMessage());
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
                Logger2.e(TAG, e.getMessage());
            }
        }
    }
}
