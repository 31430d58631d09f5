package com.sollevel.jsonlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.wifi.support.logs.LogUploadCallback;

import com.sollevel.cnc.config.ServiceConfigManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonLogUploaderTest {

    private HttpServer server;
    private final List<String> received = new ArrayList<String>();

    @After
    public void tearDown() {
        if (server != null)
            server.stop(0);
    }

    /** A log service on this machine that accepts the first POST and refuses the others. */
    private String startLogService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/logs", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0)
                    body.write(buffer, 0, n);
                synchronized (received) {
                    received.add(body.toString("UTF-8"));
                    exchange.sendResponseHeaders(received.size() == 1 ? 200 : 500, -1);
                }
                exchange.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/logs";
    }

    @Test
    public void uploadSendsTheCollectedFilesAndKeepsTheOnesTheServerRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The service configuration is a singleton that keeps the first context it was given;
        // this test's application is a new one.
        Field instance = ServiceConfigManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context.getSharedPreferences("service_config_pref", 0).edit()
                .putString("log_service_url", startLogService()).commit();
        LogCollector collector = LogCollector.getInstance(context);
        for (File file : collector.getLogFiles())
            file.delete();
        collector.collectActivationLogsInSync(1, "first");
        collector.collectActivationLogsInSync(2, "second");
        List<File> files = collector.getLogFiles();
        JsonLogUploader uploader = JsonLogUploader.getInstance(context);
        final int[] result = {-1, -1};
        LogUploadCallback callback = new LogUploadCallback() {
            @Override
            public void onLogUploadComplete(int uploadedFiles, boolean success) {
                result[0] = uploadedFiles;
                result[1] = success ? 1 : 0;
            }
        };

        // Upload type 0 (battery low, not charging) sends nothing.
        uploader.upload(0, uploader.listener, callback);
        assertTrue(received.isEmpty());
        assertEquals(2, collector.getLogFiles().size());

        uploader.upload(callback);
        assertEquals(2, received.size());
        assertTrue(received.get(0).contains("\"reason\":\"first\""));
        assertEquals(1, result[0]);
        assertEquals(0, result[1]);
        assertFalse(files.get(0).exists());
        assertTrue(files.get(1).exists());
    }
}
