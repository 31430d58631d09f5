package app.core.oaa.store;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.sollevel.oaa.data.AuthRequestParams;
import com.sollevel.oaa.data.SessionData;
import com.sollevel.oaa.data.SessionStopRequestParams;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Reads and rewrites the JSON strings that OaaPreferences keeps. The session record maps each
 * session id to its SessionData, oldest first; a session leaves it once it holds neither an auth
 * nor a stop request. The start data maps each session id to its start time in milliseconds.
 * Every change returns the new JSON string to store.
 */
public class SessionRecordManager {

    private static final Type recordType = new TypeToken<LinkedHashMap<String, SessionData>>() { }.getType();
    private static final Type startType = new TypeToken<LinkedHashMap<String, Long>>() { }.getType();

    private static SessionRecordManager instance;

    private final Gson gson = new Gson();

    public static synchronized SessionRecordManager getInstance() {
        if (instance == null) {
            instance = new SessionRecordManager();
        }
        return instance;
    }

    LinkedHashMap<String, SessionData> readRecord(String record) {
        LinkedHashMap<String, SessionData> sessions = null;
        if (record != null && !record.isEmpty()) {
            try {
                sessions = gson.fromJson(record, recordType);
            } catch (JsonParseException e) {
                sessions = null;
            }
        }
        return sessions != null ? sessions : new LinkedHashMap<String, SessionData>();
    }

    String writeRecord(LinkedHashMap<String, SessionData> sessions) {
        return gson.toJson(sessions, recordType);
    }

    private LinkedHashMap<String, Long> readStartData(String startData) {
        LinkedHashMap<String, Long> starts = null;
        if (startData != null && !startData.isEmpty()) {
            try {
                starts = gson.fromJson(startData, startType);
            } catch (JsonParseException e) {
                starts = null;
            }
        }
        return starts != null ? starts : new LinkedHashMap<String, Long>();
    }

    private SessionData session(LinkedHashMap<String, SessionData> sessions, String sessionId, String dialerId,
                                String dialerCounter) {
        SessionData data = sessions.get(sessionId);
        if (data == null) {
            data = new SessionData(sessionId, dialerId, dialerCounter);
            sessions.put(sessionId, data);
        }
        return data;
    }

    private static void dropIfEmpty(LinkedHashMap<String, SessionData> sessions, String sessionId) {
        SessionData data = sessions.get(sessionId);
        if (data != null && data.getAuthRequestParams() == null && data.getSessionStopRequestParams() == null) {
            sessions.remove(sessionId);
        }
    }

    public String addAuthRequestParams(String record, String sessionId, AuthRequestParams params,
                                       String dialerId, String dialerCounter) {
        LinkedHashMap<String, SessionData> sessions = readRecord(record);
        session(sessions, sessionId, dialerId, dialerCounter).setAuthRequestParams(params);
        return writeRecord(sessions);
    }

    public String removeAuthRequestParams(String record, String sessionId) {
        LinkedHashMap<String, SessionData> sessions = readRecord(record);
        SessionData data = sessions.get(sessionId);
        if (data != null) {
            data.setAuthRequestParams(null);
            dropIfEmpty(sessions, sessionId);
        }
        return writeRecord(sessions);
    }

    public String addSessionStopRequestParams(String record, String sessionId, SessionStopRequestParams params,
                                              String dialerId, String dialerCounter) {
        LinkedHashMap<String, SessionData> sessions = readRecord(record);
        session(sessions, sessionId, dialerId, dialerCounter).setSessionStopRequestParams(params);
        return writeRecord(sessions);
    }

    public String removeSessionStopRequestParams(String record, String sessionId) {
        LinkedHashMap<String, SessionData> sessions = readRecord(record);
        SessionData data = sessions.get(sessionId);
        if (data != null) {
            data.setSessionStopRequestParams(null);
            dropIfEmpty(sessions, sessionId);
        }
        return writeRecord(sessions);
    }

    public boolean hasSessionAuthRecord(String record, String sessionId) {
        SessionData data = readRecord(record).get(sessionId);
        return data != null && data.getAuthRequestParams() != null;
    }

    /**
     * The ids of the stored sessions, oldest first; null when there are none.
     */
    public Iterator<String> getPendingSessionIds(String record) {
        LinkedHashMap<String, SessionData> sessions = readRecord(record);
        return sessions.isEmpty() ? null : sessions.keySet().iterator();
    }

    public SessionData getSessionData(String record, String sessionId) {
        return readRecord(record).get(sessionId);
    }

    public String addStartTime(String startData, String sessionId, long startTime) {
        LinkedHashMap<String, Long> starts = readStartData(startData);
        starts.put(sessionId, startTime);
        return gson.toJson(starts, startType);
    }

    public String removeStartTime(String startData, String sessionId) {
        LinkedHashMap<String, Long> starts = readStartData(startData);
        starts.remove(sessionId);
        return gson.toJson(starts, startType);
    }

    /**
     * The start time of the session, or -1 when it never started.
     */
    public long getStartTime(String startData, String sessionId) {
        Long start = readStartData(startData).get(sessionId);
        return start != null ? start : -1;
    }
}
