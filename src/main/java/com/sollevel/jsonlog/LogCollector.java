package com.sollevel.jsonlog;

import android.content.Context;

import app.core.accumulator.Accumulator;
import app.device.Logger2;

import com.sollevel.jsonlog.logger.JsonLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Writes the JSON log files that log upload sends: one file a collection, holding the log type,
 * the transaction id, what the collection was about and the lines that the type's transaction
 * buffered since the last collection. The files lie in the app's private files, "jsonlog".
 */
public class LogCollector
{
    private static final String LOG_TAG = "SMC.LogCollector";
    private static final String LOG_DIR = "jsonlog";
    private static final String LOG_EXT = ".json";
    private static final int MAX_FILES = 20;
    private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;
    private static LogCollector instance;
    private static int fileCount;

    private final File logDir;

    private LogCollector(File logDir)
    {
        this.logDir = logDir;
    }

    /**
     * The collector of the context's files. With a null context: the collector made before, or
     * null when none has been made yet.
     */
    public static synchronized LogCollector getInstance(Context context)
    {
        if (context != null)
        {
            File dir = new File(context.getFilesDir(), LOG_DIR);
            if (instance == null || !instance.logDir.equals(dir))
                instance = new LogCollector(dir);
        }
        return instance;
    }

    public void collectConnectionLogsInSync(int transactionId, String ssid, String bssid, Accumulator accumulator,
            boolean connected)
    {
        try
        {
            JSONObject json = newLog("connection", transactionId);
            json.put("ssid", ssid);
            json.put("bssid", bssid);
            json.put("connected", connected);
            if (accumulator != null)
                json.put("metrics", accumulator.toString());
            write("connection", json);
        } catch (JSONException e)
        {
            Logger2.e(LOG_TAG, e.getMessage());
        }
    }

    public void collectCncLogsInSync(int transactionId, String failureType, String reason, String httpStatusCode,
            boolean serviceConfigPresent, String clientStatus)
    {
        try
        {
            JSONObject json = newLog("cnc", transactionId);
            json.put("failureType", failureType);
            json.put("reason", reason);
            json.put("httpStatusCode", httpStatusCode);
            json.put("serviceConfigPresent", serviceConfigPresent);
            json.put("clientStatus", clientStatus);
            write("cnc", json);
        } catch (JSONException e)
        {
            Logger2.e(LOG_TAG, e.getMessage());
        }
    }

    public void collectActivationLogsInSync(int transactionId, String reason)
    {
        try
        {
            JSONObject json = newLog("activation", transactionId);
            json.put("reason", reason);
            write("activation", json);
        } catch (JSONException e)
        {
            Logger2.e(LOG_TAG, e.getMessage());
        }
    }

    /**
     * Deletes the log files older than a week, then the oldest ones beyond MAX_FILES.
     */
    public void performMaintenance()
    {
        long now = System.currentTimeMillis();
        List<File> kept = new ArrayList<File>();
        for (File file : getLogFiles())
        {
            if (now - file.lastModified() > MAX_AGE_MS)
                file.delete();
            else
                kept.add(file);
        }
        for (int i = 0; i < kept.size() - MAX_FILES; i++)
        {
            kept.get(i).delete();
        }
    }

    /**
     * The collected log files, oldest first (their names begin with the time they were written).
     */
    public List<File> getLogFiles()
    {
        File[] files = logDir.listFiles();
        if (files == null)
            return new ArrayList<File>();
        List<File> logFiles = new ArrayList<File>();
        for (File file : files)
        {
            if (file.isFile() && file.getName().endsWith(LOG_EXT))
                logFiles.add(file);
        }
        Collections.sort(logFiles);
        return logFiles;
    }

    private JSONObject newLog(String logType, int transactionId) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("logType", logType);
        json.put("transactionId", transactionId);
        json.put("time", System.currentTimeMillis());
        json.put("logs", new JSONArray(JsonLogger.getTransaction(logType).takeLines()));
        return json;
    }

    private void write(String logType, JSONObject json)
    {
        FileWriter writer = null;
        try
        {
            File file;
            synchronized (LogCollector.class)
            {
                logDir.mkdirs();
                fileCount = (fileCount + 1) % 10000;
                file = new File(logDir, String.format(Locale.US, "%013d_%04d_%s%s", System.currentTimeMillis(),
                        fileCount, logType, LOG_EXT));
            }
            writer = new FileWriter(file);
            writer.write(json.toString());
            Logger2.i(LOG_TAG, "collected ", logType, " logs into ", file.getName());
        } catch (IOException e)
        {
            Logger2.e(LOG_TAG, "Exception: ", e.getMessage());
        } finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                } catch (IOException e)
                {
                    Logger2.e(LOG_TAG, e.getMessage());
                }
            }
        }
    }
}
