package app.core.device;

import app.device.Logger2;

/**
 * Trace lines of the start-up steps; they are kept whatever the log level, so a log sent from
 * the field shows which migration path ran.
 */
public class TraceLog {

    public static void log(String tag, String message) {
        Logger2.w(tag, "trace: ", message);
    }
}
