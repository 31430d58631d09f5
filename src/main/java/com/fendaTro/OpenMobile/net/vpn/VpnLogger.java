package com.fendaTro.OpenMobile.net.vpn;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;

import app.device.FileDirectory;
import app.device.Logger2;

import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

/**
 * Class which logs vpn log messages to a file and keeps a filtered list of those log messages.
 */
public class VpnLogger implements VpnStatus.LogListener, Handler.Callback {

    /**
     * Files and writer are static, so all instances share one log. logLine is static synchronized,
     * which serializes writes.
     */
    private static FileDirectory logFile;
    private static FileDirectory backupLogFile;
    private static PrintWriter logWriter = null;
    private static int writeCount = 0;

    private Handler handler;
    private Context context;
    /**
     * Level 4 in refreshFilteredItems means keep every item regardless of its level.
     */
    private int verbosityLevel = 3;

    private Vector<LogItem> allItems = new Vector<>();
    private Vector<LogItem> filteredItems = new Vector<>();

    /**
     * format date or time based on format desires.
     *
     * @param item   the item to format.
     * @param format 0 for not displaying in this line. 2 extended format. Any other value for system default.
     *
     * @return a String for the log line.
     */
    private String formatTimestamp(LogItem item, int format) {
        // 0 drops the timestamp entirely. Otherwise the trailing space separates it from the
        // message.
        if (format == 0) {
            return "";
        }
        Date timestamp = new Date(item.getLogtime());
        java.text.DateFormat dateFormat = format == 2
                ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                : DateFormat.getTimeFormat(context);
        return dateFormat.format(timestamp) + " ";
    }

    private static void rotateLogIfNeeded() throws IOException {

        // The size is checked only on every 100th line, so a file can grow past 1 MB by up to 99
        // lines. The flush makes length() include buffered text.
        if ((++writeCount % 100) != 0) {
            return;
        }

        logWriter.flush();

        long bytecount = logFile.length();
        int maxlogsize = 1000000; // 1MByte

        // Swaps current and backup, then truncates the new current file (append false). At most
        // two files are kept.
        if (bytecount > maxlogsize) {
            logWriter.close();


            // switch files
            FileDirectory f = logFile;
            logFile = backupLogFile;
            backupLogFile = f;

            logWriter = new PrintWriter(new FileWriter(logFile, false));
        }
    }

    private static void openLogFiles(Context c) {
        File dir = c.getDir("LOG", Context.MODE_PRIVATE);

        FileDirectory f1 = new FileDirectory(dir + "/ipassvpn.LOG");
        FileDirectory f2 = new FileDirectory(dir + "/ipassvpn2.LOG");
        try {
            // Resumes the more recently modified file. On equal times f1 wins.
            if (f1.lastModified() >= f2.lastModified()) {
                logFile = f1;
                backupLogFile = f2;
            } else {
                logFile = f2;
                backupLogFile = f1;
            }
            // If opening fails, logWriter stays null and logLine writes to logcat only.
            if (logWriter != null) {
                logWriter.close();
                logWriter = null;
            }
            logWriter = new PrintWriter(new FileWriter(logFile, true));
        } catch (Exception e) {
            Logger2.e("VpnLogger", "Error opening log file " + e.getMessage());
        }
    }

    private static synchronized void logLine(String category, String msg) {
        try {
            // A null message becomes an empty line.
            if(msg==null) msg = "";
            Log.println(Log.DEBUG, category, msg);
            if (logWriter != null) {
                logWriter.println(msg);
                rotateLogIfNeeded();
            }
        }catch(Exception e) {
            Logger2.e(category,e.getMessage());
        }
    }


    /**
     * iterate through the entire log buffer and construct the filtered list
     */
    private void refreshFilteredItems() {
        filteredItems.clear();

        for (LogItem i : allItems) {
            if (i.getVerbosityLevel() <= verbosityLevel || verbosityLevel == 4) {
                filteredItems.add(i);
            }
        }
    }

    /**
     * add an item to our list
     */
    private boolean addItem(LogItem item) {
        allItems.add(item);

        // if the log is too big, drop the oldest entries
        if (allItems.size() > 1000) {
            Vector<LogItem> tmp = allItems;
            allItems = new Vector<>(tmp.size());

            int discardedLogs = 50;

            for (int x = discardedLogs; x < tmp.size(); ++x) allItems.add(tmp.elementAt(x));

            // rebuild our filtered view
            refreshFilteredItems();
            return true; // an indication that we may need to do some scrolling
        }

        if (item.getVerbosityLevel() <= verbosityLevel) {
            filteredItems.add(item);
            return true;
        }

        return false;
    }

    /**
     * This method is mostly useful when the requested log level changes,
     * or when the logs are cleared
     */
    private void reloadBuffer() {
        // Replaces the in-memory list with the library's buffered log, then refilters.
        allItems.clear();

        // Get all the buffered log items, lots of logging if the service is started during this
        Collections.addAll(allItems, VpnStatus.getlogbuffer());

        refreshFilteredItems();
    }

    String formatItem(LogItem item) {
        // Always uses the extended timestamp format.
        int token = 2;
        return formatTimestamp(item, token) + item.getString(context);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 0 is the only message newLog sends. Other messages are ignored but still reported
        // as handled.
        if (msg.what == 0) {
            Bundle bundle = msg.getData();
            LogItem logEntry = bundle.getParcelable("logmessage");
            //Keep in the in-memory buffer.
            addItem(logEntry);
            //Write line to file.
            logLine("OM.openvpnlib", formatItem(logEntry));
        }
        return true;
    }

    public void init(Context context) {
        this.context = context;

        // Open the log files
        openLogFiles(context);
        reloadBuffer();

        // Created once, on the thread that first calls init. That thread must have a Looper, and
        // all list updates run on it.
        if (handler == null)
            handler = new Handler(this);
        VpnStatus.addLogListener(this);
    }

    @Override
    public void newLog(LogItem logItem) {
        // handler is null until init runs, so newLog needs init first. Passing the item through a
        // Message moves list changes off the caller's thread.
        Message msg = Message.obtain();
        msg.what = 0;
        Bundle bundle = new Bundle();
        bundle.putParcelable("logmessage", logItem);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
