package com.sollevel.jsonlog.logger;

import android.content.Context;

import app.core.accumulator.Accumulator;
import app.core.model.ConnectionStatus;
import app.device.Logger2;

import com.sollevel.jsonlog.LogCollector;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Logs of the connection transaction. Each line goes to Logger2 and, when it passes Logger2's
 * level, into the transaction's buffer of recent lines; diagnostic lines always go into the
 * buffer. LogCollector takes the buffered lines into the JSON log files that log upload sends.
 * CncTransaction and ActivationTransaction log the same way into their own transactions.
 */
public class JsonLogger
{
    private static final String LOG_TAG = "SMC.JsonLogger";
    private static final Map<String, Transaction> transactions = new HashMap<String, Transaction>();
    private static final Transaction connection = getTransaction("connection");

    protected JsonLogger()
    {
    }

    /**
     * The transaction of a log type ("connection", "cnc", "activation"), made on first use.
     */
    public static Transaction getTransaction(String logType)
    {
        synchronized (transactions)
        {
            Transaction transaction = transactions.get(logType);
            if (transaction == null)
            {
                transaction = new Transaction(logType);
                transactions.put(logType, transaction);
            }
            return transaction;
        }
    }

    public static void v(String tag, Object... msg)
    {
        connection.log(android.util.Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, Object... msg)
    {
        connection.log(android.util.Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object... msg)
    {
        connection.log(android.util.Log.INFO, tag, msg);
    }

    public static void w(String tag, Object... msg)
    {
        connection.log(android.util.Log.WARN, tag, msg);
    }

    public static void e(String tag, Object... msg)
    {
        connection.log(android.util.Log.ERROR, tag, msg);
    }

    /**
     * A state machine's line: the owner is the tag, the line starts with the state.
     */
    public static void info(String owner, String state, Object... msg)
    {
        connection.log(android.util.Log.INFO, owner, stateLine(state, msg));
    }

    public static void error(String owner, String state, Object... msg)
    {
        connection.log(android.util.Log.ERROR, owner, stateLine(state, msg));
    }

    public static void logDiagInfo(String owner, String state, Object... msg)
    {
        connection.logDiag(owner, stateLine(state, msg));
    }

    public static void logDiagInfoEx(String tag, Object... msg)
    {
        connection.logDiag(tag, msg);
    }

    /**
     * Writes the connection logs of a network into a JSON log file (when log collection has been
     * started, see LogCollector.getInstance).
     */
    public static void collectLog(String ssid, String bssid, Accumulator accumulator, ConnectionStatus status,
            int statusCode)
    {
        connection.logDiag(LOG_TAG, "collecting connection logs, status=", status, " statusCode=", statusCode);
        LogCollector collector = LogCollector.getInstance(null);
        if (collector != null)
        {
            collector.collectConnectionLogsInSync(connection.getTransactionId(), ssid, bssid, accumulator,
                    status == ConnectionStatus.LOGIN_SUCCESS);
        }
    }

    public static void incrementCounter()
    {
        connection.incrementCounter();
    }

    public static int getTransactionId()
    {
        return connection.getTransactionId();
    }

    public static void resetTransactionId()
    {
        connection.resetTransactionId();
    }

    /**
     * The paths of the collected JSON log files, for log sending.
     */
    public static List<String> getSendLogFiles(Context context)
    {
        List<String> paths = new ArrayList<String>();
        for (File file : LogCollector.getInstance(context).getLogFiles())
        {
            paths.add(file.getAbsolutePath());
        }
        return paths;
    }

    private static Object[] stateLine(String state, Object[] msg)
    {
        Object[] line = new Object[msg.length + 1];
        line[0] = (msg.length == 0) ? state : state + ": ";
        System.arraycopy(msg, 0, line, 1, msg.length);
        return line;
    }

    /**
     * One log type's transaction: its id (0 outside a transaction; incrementCounter starts the
     * next one) and the recent lines that the next collection takes.
     */
    public static final class Transaction
    {
        private static final int MAX_LINES = 500;
        private static final String levelLetters = "??VDIWEA";

        private final String logType;
        private final LinkedList<String> lines = new LinkedList<String>();
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        private int counter;
        private int transactionId;

        Transaction(String logType)
        {
            this.logType = logType;
        }

        public String getLogType()
        {
            return logType;
        }

        public synchronized void incrementCounter()
        {
            counter++;
            transactionId = counter;
        }

        public synchronized int getTransactionId()
        {
            return transactionId;
        }

        public synchronized void resetTransactionId()
        {
            transactionId = 0;
        }

        public void log(int level, String tag, Object... msg)
        {
            switch (level)
            {
                case android.util.Log.VERBOSE:
                    Logger2.v(tag, msg);
                    break;
                case android.util.Log.DEBUG:
                    Logger2.d(tag, msg);
                    break;
                case android.util.Log.INFO:
                    Logger2.i(tag, msg);
                    break;
                case android.util.Log.WARN:
                    Logger2.w(tag, msg);
                    break;
                default:
                    Logger2.e(tag, msg);
                    break;
            }
            if (level >= Logger2.getLogLevel())
                addLine(level, tag, msg);
        }

        /**
         * A diagnostic line: logged at info level, and buffered whatever the level.
         */
        public void logDiag(String tag, Object... msg)
        {
            Logger2.i(tag, msg);
            addLine(android.util.Log.INFO, tag, msg);
        }

        /**
         * Returns the buffered lines, oldest first, and empties the buffer.
         */
        public synchronized List<String> takeLines()
        {
            List<String> taken = new ArrayList<String>(lines);
            lines.clear();
            return taken;
        }

        private synchronized void addLine(int level, String tag, Object[] msg)
        {
            if (msg == null)
                msg = new Object[0];
            StringBuilder text = new StringBuilder();
            for (Object o : msg)
                text.append(o);
            // A call with one string only: that string is the message.
            if (msg.length == 0)
            {
                text.append(tag);
                tag = LOG_TAG;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(dateFormat.format(new Date())).append(' ').append(levelLetters.charAt(level)).append('/');
            sb.append(tag).append(": ");
            if (transactionId != 0)
                sb.append('[').append(transactionId).append("] ");
            sb.append(text);
            lines.add(sb.toString());
            if (lines.size() > MAX_LINES)
                lines.removeFirst();
        }
    }
}
