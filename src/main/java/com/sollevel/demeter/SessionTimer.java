package com.sollevel.demeter;

import android.content.Context;

import app.device.Logger2;
import app.device.SdkUtil;
import app.device.StringUtils;

import com.sollevel.cnc.config.ServiceConfigManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Uploads the queued record files to the Demeter collector, the SQM connection URL of the
 * service configuration. Each file is posted as it is, oldest first, with its name in the
 * X-Record-Name header, and deleted once the collector answered 200. The first failure ends the
 * run and leaves that file and the rest queued. cancel stops a run between two files, for
 * instance when the Wi-Fi session ends.
 */
class SessionTimer {
    private static final String TAG = "OM.DemeterUpload";
    private final Context context;
    private volatile boolean cancelled;

    SessionTimer(Context context) {
        this.context = context;
    }

    void cancel() {
        cancelled = true;
    }

    /**
     * Uploads the files of the given sub folder of the app's folder. Returns how many were
     * accepted.
     */
    int record(String folder, String subFolder) {
        cancelled = false;
        String url = ServiceConfigManager.getInstance(context).getSqmConnectionUrl();
        if (StringUtils.isNullOrEmpty(url)) {
            Logger2.i(TAG, "no collector url, records stay queued");
            return 0;
        }
        File dir = SdkUtil.getSubDirectory(context, folder, subFolder);
        File[] files = dir != null ? dir.listFiles() : null;
        if (files == null) {
            return 0;
        }
        Arrays.sort(files);
        int sent = 0;
        for (File file : files) {
            if (cancelled) {
                Logger2.i(TAG, "upload cancelled");
                break;
            }
            if (!file.isFile()) {
                continue;
            }
            if (!post(url, file)) {
                break;
            }
            file.delete();
            sent++;
        }
        Logger2.i(TAG, "uploaded records: ", sent);
        return sent;
    }

    private boolean post(String url, File file) {
        HttpURLConnection connection = null;
        try {
            byte[] body = read(file);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("X-Record-Name", file.getName());
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            int code = connection.getResponseCode();
            if (code != 200) {
                Logger2.e(TAG, "collector refused ", file.getName(), ": ", code);
                return false;
            }
            return true;
        } catch (IOException e) {
            Logger2.e(TAG, "upload of ", file.getName(), " failed: ", e.getMessage());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
