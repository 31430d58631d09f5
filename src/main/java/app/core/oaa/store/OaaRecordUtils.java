package app.core.oaa.store;

import android.content.Context;

import app.device.Logger2;

import com.sollevel.oaa.data.SessionData;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Helpers around the stored OAA session records.
 */
public class OaaRecordUtils {

    /**
     * The stored records may hold at most this many characters; beyond it the oldest sessions are
     * dropped.
     */
    static final int maxRecordSize = 64 * 1024;

    /**
     * The type prefix of a session id: its first two characters ("1M" for a one-time password
     * session), or "" for a shorter id.
     */
    public static String getPrefixFromSessionId(String sessionId) {
        if (sessionId == null || sessionId.length() < 2) {
            return "";
        }
        return sessionId.substring(0, 2);
    }

    /**
     * Drops the oldest sessions from the stored record until it fits maxRecordSize again.
     */
    public static void checkRecordSizeExceeded(Context context, String record) {
        if (record == null || record.length() <= maxRecordSize) {
            return;
        }
        SessionRecordManager manager = SessionRecordManager.getInstance();
        LinkedHashMap<String, SessionData> sessions = manager.readRecord(record);
        String trimmed = record;
        Iterator<String> ids = sessions.keySet().iterator();
        while (trimmed.length() > maxRecordSize && ids.hasNext()) {
            Logger2.i("SMC.OAA.OaaRecordUtils", "record too large, dropping session ", ids.next());
            ids.remove();
            trimmed = manager.writeRecord(sessions);
        }
        OaaPreferences.setRecord(context, trimmed);
    }
}
