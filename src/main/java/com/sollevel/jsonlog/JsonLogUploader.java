package com.sollevel.jsonlog;

import android.content.Context;

import app.device.Logger2;
import app.device.NamedThread;
import app.wifi.support.logs.LogUploadCallback;

import com.sollevel.cnc.config.ServiceConfigManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Uploads the JSON log files that LogCollector wrote to the log service (its URL comes from the
 * service configuration), one POST a file; a file is deleted once the server accepted it.
 * Upload types: 0 uploads nothing (battery low and not charging), 1 charging, 2 battery above the
 * threshold.
 */
public class JsonLogUploader
{
    private static final String LOG_TAG = "SMC.JsonLogUploader";
    private static final int TIMEOUT_MS = 30000;
    private static JsonLogUploader instance;

    private final Context context;
    private final LogCollector collector;
    final LogUploadCallback listener = new UploadResultLogger();

    private JsonLogUploader(Context context)
    {
        this.context = context;
        // Collection starts with the uploader, so the loggers' collectLog calls find a collector.
        collector = LogCollector.getInstance(context);
    }

    public static synchronized JsonLogUploader getInstance(Context context)
    {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.context != appContext)
            instance = new JsonLogUploader(appContext);
        return instance;
    }

    /**
     * Uploads on a thread of its own.
     */
    public void upload(int uploadType)
    {
        new NamedThread(new JsonLogUploadTask(this, uploadType)).start();
    }

    /**
     * A forced upload, whatever the battery; runs on the caller's thread.
     */
    public void upload(LogUploadCallback callback)
    {
        upload(1, listener, callback);
    }

    synchronized void upload(int uploadType, LogUploadCallback listener, LogUploadCallback callback)
    {
        int uploaded = 0;
        boolean success = true;
        if (uploadType == 0)
        {
            Logger2.i(LOG_TAG, "battery low, logs not uploaded");
        } else
        {
            List<File> files = collector.getLogFiles();
            String url = files.isEmpty() ? null : ServiceConfigManager.getInstance(context).getLogServiceUrl();
            if (!files.isEmpty() && (url == null || url.length() == 0))
            {
                Logger2.e(LOG_TAG, "no log service url, logs not uploaded");
                success = false;
            } else
            {
                for (File file : files)
                {
                    if (!post(url, file))
                    {
                        success = false;
                        break;
                    }
                    file.delete();
                    uploaded++;
                }
            }
        }
        if (listener != null)
            listener.onLogUploadComplete(uploaded, success);
        if (callback != null)
            callback.onLogUploadComplete(uploaded, success);
    }

    private boolean post(String url, File file)
    {
        HttpURLConnection connection = null;
        InputStream in = null;
        try
        {
            connection = (HttpURLConnection)new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(file.length());
            in = new FileInputStream(file);
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0)
                out.write(buffer, 0, n);
            out.close();
            int status = connection.getResponseCode();
            if (status / 100 != 2)
                Logger2.e(LOG_TAG, "upload of ", file.getName(), " failed, status ", status);
            return status / 100 == 2;
        } catch (IOException e)
        {
            Logger2.e(LOG_TAG, "upload of ", file.getName(), " failed: ", e.getMessage());
            return false;
        } finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                } catch (IOException e)
                {
                    Logger2.e(LOG_TAG, e.getMessage());
                }
            }
            if (connection != null)
                connection.disconnect();
        }
    }

    /**
     * The uploader's own listener: logs the outcome.
     */
    private static class UploadResultLogger implements LogUploadCallback
    {
        @Override
        public void onLogUploadComplete(int uploadedFiles, boolean success)
        {
            Logger2.i(LOG_TAG, "uploaded ", uploadedFiles, " log files, success=", success);
        }
    }
}
