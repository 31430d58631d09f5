package app.device;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's logger. Levels are the android.util.Log priorities (2 = VERBOSE ... 6 = ERROR); a
 * line below the current level is dropped. Every line goes to logcat; once init has been given a
 * Context, it is also written to the app's private "LOG" directory (om.LOG, rolled over to
 * om2.LOG), the directory that log sending zips. Without a Context, lines go to logcat only.
 */
public class Logger2 {

    private static final String defaultTag = "OM";
    private static final String logFileName = "om.LOG";
    private static final String backupLogFileName = "om2.LOG";
    private static final long maxLogSize = 1000000; // 1MByte
    private static final String levelLetters = "??VDIWEA";

    private static volatile int logLevel = Log.INFO;
    private static File logFile;
    private static File backupLogFile;
    private static Writer logWriter;
    private static long logSize;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    protected Logger2() {
    }

    /**
     * Starts writing to the log files in the app's private "LOG" directory, appending to the
     * existing file.
     */
    public static synchronized void init(Context context) {
        closeWriter();
        File dir = context.getDir("LOG", Context.MODE_PRIVATE);
        logFile = new File(dir, logFileName);
        backupLogFile = new File(dir, backupLogFileName);
        try {
            logWriter = new BufferedWriter(new FileWriter(logFile, true));
            logSize = logFile.length();
        } catch (IOException e) {
            // Without a file, lines still go to logcat.
            Log.e(defaultTag, "Error opening log file " + e.getMessage());
        }
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String tag, Object... msg) {
        log(Log.VERBOSE, false, tag, msg);
    }

    public static void d(String tag, Object... msg) {
        log(Log.DEBUG, false, tag, msg);
    }

    /**
     * For a line that carries private data (delimited by SdkUtil.addEncDelimiter): it goes to the
     * private log file only, never to logcat.
     */
    public static void d(int privateData, String tag, Object... msg) {
        log(Log.DEBUG, privateData != 0, tag, msg);
    }

    public static void i(String tag, Object... msg) {
        log(Log.INFO, false, tag, msg);
    }

    /**
     * Same as d(int, String, Object...) at info level.
     */
    public static void i(int privateData, String tag, Object... msg) {
        log(Log.INFO, privateData != 0, tag, msg);
    }

    public static void w(String tag, Object... msg) {
        log(Log.WARN, false, tag, msg);
    }

    public static void e(String tag, Object... msg) {
        log(Log.ERROR, false, tag, msg);
    }

    /**
     * A user action on a screen, logged at info level and marked "UI".
     */
    public static void ui(String tag, Object... msg) {
        log(Log.INFO, false, tag, "UI: ", concat(msg));
    }

    public static void logException(String tag, Object... msg) {
        log(Log.ERROR, false, tag, msg);
    }

    public static String getTag(Object o) {
        return defaultTag + "." + o.getClass().getSimpleName();
    }

    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }

    /**
     * Writes the buffered lines to the log file.
     */
    public static synchronized void flush() {
        if (logWriter != null) {
            try {
                logWriter.flush();
            } catch (IOException e) {
                Log.e(defaultTag, "Error writing log file " + e.getMessage());
            }
        }
    }

    /**
     * Writes a time stamp line and flushes, so the file shows when it was taken (log sending).
     */
    public static synchronized void flushTS() {
        writeLine("---- " + dateFormat.format(new Date()) + " ----");
        flush();
    }

    /**
     * Flushes and closes the log file; later lines go to logcat only.
     */
    public static synchronized void close() {
        flush();
        closeWriter();
    }

    /**
     * The lines of the log files (older file first) that contain filter, ignoring case; all lines
     * for an empty filter. "" when there is no log file.
     */
    public static String getFilteredLogLines(String filter) throws IOException {
        File[] files;
        synchronized (Logger2.class) {
            flush();
            files = new File[]{backupLogFile, logFile};
        }
        String wanted = (filter == null) ? "" : filter.toLowerCase(Locale.US);
        StringBuilder sb = new StringBuilder();
        for (File f : files) {
            if (f == null || !f.exists())
                continue;
            BufferedReader reader = new BufferedReader(new FileReader(f));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.toLowerCase(Locale.US).contains(wanted))
                        sb.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
        }
        return sb.toString();
    }

    private static String concat(Object[] msg) {
        StringBuilder sb = new StringBuilder();
        if (msg != null) {
            for (Object o : msg)
                sb.append(o);
        }
        return sb.toString();
    }

    private static void log(int level, boolean privateData, String tag, Object... msg) {
        if (level < logLevel)
            return;
        String text = concat(msg);
        // A call with only one string logs it as the message under the default tag.
        if (msg == null || msg.length == 0) {
            text = tag;
            tag = defaultTag;
        }
        if (!privateData)
            Log.println(level, String.valueOf(tag), String.valueOf(text));
        synchronized (Logger2.class) {
            if (logWriter != null)
                writeLine(dateFormat.format(new Date()) + " " + levelLetters.charAt(level) + "/" + tag + ": " + text);
        }
    }

    private static void writeLine(String line) {
        if (logWriter == null)
            return;
        try {
            logWriter.write(line);
            logWriter.write('\n');
            logSize += line.length() + 1;
            rotateLogIfNeeded();
        } catch (IOException e) {
            Log.e(defaultTag, "Error writing log file " + e.getMessage());
        }
    }

    /**
     * Past maxLogSize the current file becomes the backup (replacing the older one) and a new
     * file is started.
     */
    private static void rotateLogIfNeeded() throws IOException {
        if (logSize > maxLogSize) {
            logWriter.close();
            logWriter = null;
            backupLogFile.delete();
            logFile.renameTo(backupLogFile);
            logWriter = new BufferedWriter(new FileWriter(logFile, false));
            logSize = 0;
        }
    }

    private static void closeWriter() {
        if (logWriter != null) {
            try {
                logWriter.close();
            } catch (IOException e) {
                Log.e(defaultTag, "Error closing log file " + e.getMessage());
            }
            logWriter = null;
        }
    }
}
