package com.sollevel.demeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.events.EventBus;
import app.device.SdkUtil;

import com.sollevel.events.OMHeartBeatRecordEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import standin.AppState;
import standin.DemeterCollector;

/**
 * Demeter writes a heartbeat record to its queue and uploads the queue to the collector
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DemeterManagerTest {
    private Context context;
    private DemeterCollector collector;
    private DemeterManager manager;

    private File[] queued() {
        File dir = SdkUtil.getSubDirectory(context, "Demeter", "Queued/Records");
        File[] files = dir.listFiles();
        return files != null ? files : new File[0];
    }

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        collector = new DemeterCollector();
        collector.start();
        AppState.setServiceUrl(context, "sqm_connection_url", collector.baseUrl() + "/records");
        manager = DemeterManager.getInstance(context);
        manager.initialize(false);
        EventBus.getInstance().broadcast(new OMHeartBeatRecordEvent());
        assertTrue("no record written", AppState.waitFor(() -> queued().length == 1, 20000));
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void heartbeatRecordIsWrittenAndUploaded() throws Exception {
        new UploadRunnable(manager).run();

        assertEquals(1, collector.getUploads().size());
        JSONObject uploaded = new JSONObject(collector.getUploads().get(0).body);
        assertEquals("hb", uploaded.getString("type"));
        assertTrue(uploaded.getJSONObject("record").has("device"));
        assertTrue(collector.getUploads().get(0).name.startsWith("hb_"));
        assertEquals(0, queued().length);
    }

    @Test
    public void refusedUploadKeepsTheRecordQueued() throws Exception {
        collector.setRefusing(true);
        new UploadRunnable(manager).run();

        assertEquals(0, collector.getUploads().size());
        assertEquals(1, queued().length);
    }
}
