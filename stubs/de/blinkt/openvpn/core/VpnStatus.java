/*
 * Stand-in for the OpenVPN engine's status hub (de.blinkt.openvpn.core.VpnStatus): keeps the
 * engine's log (the latest 1000 lines) and its connection state, and tells the log and state
 * listeners about each new line and state.
 */
package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public enum ConnectionStatus {
        LEVEL_START,
        LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
        LEVEL_CONNECTED,
        LEVEL_NOTCONNECTED
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    public interface StateListener {
        void updateState(String state, String logMessage, ConnectionStatus level);
    }

    private static final int MAX_LOG = 1000;
    private static final List<LogItem> logBuffer = new ArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static String lastState = "NOPROCESS";
    private static String lastMessage = "";
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    private VpnStatus() {
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static synchronized LogItem[] getlogbuffer() {
        return logBuffer.toArray(new LogItem[0]);
    }

    public static void logInfo(String message) {
        newLogItem(new LogItem(2, message));
    }

    public static void logError(String message) {
        newLogItem(new LogItem(0, message));
    }

    private static void newLogItem(LogItem item) {
        synchronized (VpnStatus.class) {
            logBuffer.add(item);
            if (logBuffer.size() > MAX_LOG) {
                logBuffer.remove(0);
            }
        }
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }

    /**
     * A new listener is told the current state at once.
     */
    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        String state;
        String message;
        ConnectionStatus level;
        synchronized (VpnStatus.class) {
            state = lastState;
            message = lastMessage;
            level = lastLevel;
        }
        listener.updateState(state, message, level);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void updateStateString(String state, String message, ConnectionStatus level) {
        synchronized (VpnStatus.class) {
            lastState = state;
            lastMessage = message;
            lastLevel = level;
        }
        logInfo("state " + state + (message.isEmpty() ? "" : " " + message));
        for (StateListener listener : stateListeners) {
            listener.updateState(state, message, level);
        }
    }
}
