package com.sollevel.demeter;

import android.content.Context;

import app.device.Logger2;
import app.device.SdkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Queues an encoded record as one file in Demeter/Queued/Records, where SessionTimer picks it up
 * for upload. The file name carries the record type, the time and the session ids:
 * "session_1700000000000_cur_base.rec". In test mode every record is also logged.
 */
class RecordFileWriter {
    private static final String TAG = "OM.RecordFileWriter";
    private final boolean testMode;
    private final Context context;
    private long lastStamp;

    RecordFileWriter(boolean testMode, Context context) {
        this.testMode = testMode;
        this.context = context;
    }

    void createRecordFile(Context context, String recordType, String encodedRecord) {
        createRecordFile(context, recordType, encodedRecord, null, null);
    }

    /**
     * A null record writes nothing. Returns the file, or null when it could not be written.
     */
    synchronized File createRecordFile(Context context, String recordType, String encodedRecord, String currentSessionId, String baseSessionId) {
        if (encodedRecord == null) {
            return null;
        }
        if (testMode) {
            Logger2.i(TAG, recordType, " record: ", encodedRecord);
        }
        File dir = SdkUtil.getSubDirectory(context, "Demeter", "Queued/Records");
        if (dir == null) {
            Logger2.e(TAG, "no record folder");
            return null;
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Distinct names even for records written in the same millisecond.
        long stamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        lastStamp = stamp;
        StringBuilder name = new StringBuilder(recordType).append('_').append(stamp);
        if (currentSessionId != null) {
            name.append('_').append(currentSessionId);
        }
        if (baseSessionId != null) {
            name.append('_').append(baseSessionId);
        }
        File file = new File(dir, name.append(".rec").toString());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(encodedRecord.getBytes("UTF-8"));
            return file;
        } catch (IOException e) {
            Logger2.e(TAG, "failed to write ", file, ": ", e.getMessage());
            file.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Logger2.e(TAG, e.getMessage());
                }
            }
        }
    }
}
