package com.sollevel.entitlements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.core.events.EventBus;
import app.core.model.AccessType;

import com.sollevel.cnc.jobs.Job;
import com.sollevel.cnc.jobs.JobFactory;
import com.sollevel.cnc.response.CncResponse;
import com.sollevel.events.OMCncJobEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import standin.AppState;
import standin.EntitlementServer;

/**
 * The entitlement-update job downloads the user's entitlements from the entitlement stand-in,
 * stores them, and the engine reads them back to decide which logins are entitled.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitlementEngineTest {
    private static final long DAY = 24 * 3600 * 1000L;
    private Context context;
    private EntitlementServer server;
    private EntitlementEngine engine;

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(time));
    }

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        server = new EntitlementServer();
        server.start();
        server.setApiKey("x-api-key", "secret");
        long now = System.currentTimeMillis();
        // premium terrestrial tier 1, valid now; an in-flight tier that has expired
        server.addEntitlement("e1", "Hotspots", 0x2L, date(now - DAY), date(now + DAY));
        server.addEntitlement("e2", "Flights", 0x100L, date(now - 3 * DAY), date(now - DAY));
        engine = EntitlementEngine.getInstance(context);
        engine.initialize();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void runUpdateJob(String id, String key) {
        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("subscriptionsUrl", server.baseUrl() + "/v{version}/subscriptions");
        data.put("apiKeyName", "x-api-key");
        data.put("apiKeyValue", key);
        final String jobId = id;
        Job job = JobFactory.getJob(new CncResponse.CncJob() {
            public String getCommand() {
                return "entitlement-update";
            }

            public HashMap<String, String> getJobData() {
                return data;
            }

            public String getJobId() {
                return jobId;
            }
        });
        EventBus.getInstance().broadcast(new OMCncJobEvent(job, OMCncJobEvent.CncJobType.job_available));
    }

    /**
     * Waits for the engine's download threads to end.
     */
    private static void awaitDownloads() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("SMC.EntitlementEngine.EntitlementDownloadThread")) {
                thread.join(20000);
            }
        }
    }

    @Test
    public void downloadedEntitlementsAreStoredAndDecideTheEntitledLogins() throws Exception {
        runUpdateJob("job-1", "secret");
        assertTrue(AppState.waitFor(() -> engine.getAllEntitlementList().size() == 2, 20000));

        engine.applyEntitlement();
        List<Entitlement> valid = engine.getValidEntitlementList();
        assertEquals(1, valid.size());
        assertEquals("e1", valid.get(0).getId());
        assertEquals("Hotspots", valid.get(0).getTitle());
        assertTrue(engine.isAuthMethodEntitled(AccessType.GIS));
        assertFalse(engine.isAuthMethodEntitled(AccessType.GC));
    }

    @Test
    public void downloadedEntitlementComesIntoForceWithTheNextScan() throws Exception {
        runUpdateJob("job-1", "secret");
        assertTrue(AppState.waitFor(() -> engine.getAllEntitlementList().size() == 2, 20000));
        assertFalse(engine.isAuthMethodEntitled(AccessType.GIS));

        // the device's next Wi-Fi scan
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Collections.singletonList(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[ESS]", -40, 5180)));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        for (Entitlement entitlement : engine.getAllEntitlementList()) {
            assertEquals(entitlement.getId(), entitlement.getId().equals("e1"), entitlement.isActive());
        }
        assertTrue(engine.isAuthMethodEntitled(AccessType.GIS));
        assertFalse(engine.isAuthMethodEntitled(AccessType.GC));
    }

    @Test
    public void refusedDownloadKeepsTheStoredEntitlements() throws Exception {
        runUpdateJob("job-1", "secret");
        assertTrue(AppState.waitFor(() -> engine.getAllEntitlementList().size() == 2, 20000));

        // the engine runs one download at a time and drops a job that comes while one still runs
        awaitDownloads();
        runUpdateJob("job-2", "wrong");
        assertTrue(AppState.waitFor(() -> server.getRequestCount() == 2, 20000));
        awaitDownloads();
        assertEquals(2, engine.getAllEntitlementList().size());
    }
}
