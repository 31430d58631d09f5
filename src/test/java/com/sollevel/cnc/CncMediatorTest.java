package com.sollevel.cnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.policy.DirectoryManager;

import com.google.gson.JsonObject;
import com.sollevel.cnc.config.ServiceConfigManager;
import com.sollevel.cnc.storage.CncPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import standin.AppState;
import standin.CncServer;

/**
 * A hello to the CNC stand-in, the job it hands out run by the app, and the job acknowledgement
 * that the server then receives.
 */
@RunWith(RobolectricTestRunner.class)
public class CncMediatorTest {
    private Context context;
    private CncServer server;

    private void writeProfileFile(String name, String content) throws Exception {
        File file = new File(context.getDir("Profile", Context.MODE_PRIVATE), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        server = new CncServer();
        server.start();
        // the installed profile points the client at the CNC server
        writeProfileFile("Profile.xml", "<Profile id=\"acme\"><AccountID>42</AccountID><Version>1</Version></Profile>");
        writeProfileFile("ServerConfig.xml", "<ServerConfig><CncHelloURL>" + server.helloUrl() + "</CncHelloURL><CncAckURL>"
                + server.ackUrl() + "</CncAckURL></ServerConfig>");
        assertEquals(server.helloUrl(), DirectoryManager.getInstance(context).getCncHelloUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void helloRunsTheQueuedJobAndAcknowledgesIt() throws Exception {
        Map<String, String> data = new HashMap<String, String>();
        data.put("url.sqmConnection", "http://127.0.0.1:9/records");
        server.queueJob("job-1", "service-config", data);
        ServiceConfigManager.getInstance(context);

        final CncMediator mediator = (CncMediator) CncMediator.getInstance(context);
        mediator.initialize(true);

        assertTrue("job not run", AppState.waitFor(
                () -> "http://127.0.0.1:9/records".equals(ServiceConfigManager.getInstance(context).getSqmConnectionUrl()), 20000));
        // a report that came while the hello was still running goes out with the next hello
        long[] lastHello = { System.currentTimeMillis() };
        assertTrue("no job acknowledgement", AppState.waitFor(() -> {
            if (server.getJobAcks().isEmpty() && System.currentTimeMillis() - lastHello[0] > 1000) {
                lastHello[0] = System.currentTimeMillis();
                mediator.startHelloRequest("");
            }
            return !server.getJobAcks().isEmpty();
        }, 20000));

        JsonObject hello = server.getHellos().get(0);
        assertEquals("android", hello.get("platform").getAsString());
        assertEquals("acme", hello.get("profileId").getAsString());
        JsonObject ack = server.getJobAcks().get(0);
        assertEquals("job-1", ack.get("jobId").getAsString());
        assertEquals("success", ack.get("status").getAsString());
        assertTrue(server.pendingJobIds().isEmpty());
        assertEquals("cnc-token-1", CncPrefs.getInstance(context).getCncToken());
    }
}
