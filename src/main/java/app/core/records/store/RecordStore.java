package app.core.records.store;

import android.content.Context;

import app.device.Logger2;
import app.device.SdkUtil;

import java.io.File;

/**
 * Records an older client queued for upload in its own folder ("Records") are moved into the
 * queue the record upload reads (Demeter/Queued/Records), so an upgrade loses none.
 */
public class RecordStore {

    private static final String TAG = "OM.RecordStore";
    private static RecordStore instance;

    private final Context context;

    private RecordStore(Context context) {
        this.context = context;
    }

    public static synchronized RecordStore getInstance(Context context) {
        if (instance == null) {
            instance = new RecordStore(context);
        }
        return instance;
    }

    public void migrateRecords() {
        File legacy = context.getDir("Records", Context.MODE_PRIVATE);
        File[] files = legacy.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        File queue = SdkUtil.getSubDirectory(context, "Demeter", "Queued/Records");
        queue.mkdirs();
        for (File file : files) {
            if (file.isFile() && !file.renameTo(new File(queue, file.getName()))) {
                Logger2.e(TAG, "could not move ", file.getName());
            }
        }
        Logger2.i(TAG, "migrated records: ", files.length);
    }
}
