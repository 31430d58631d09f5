package com.sollevel.cnc.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import app.core.database.ProfileDatabase;
import app.core.events.AppLaunchEvent;
import app.core.events.EventBus2;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.FreshApp;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import standin.AppState;
import standin.CncServer;
import standin.ProvisioningServer;

/**
 * A CNC update job that the started app of an activated device runs: the update is downloaded from
 * the provisioning stand-in, installed, and the job acknowledged (by the hello that follows the
 * job's completion or, at the latest, by the scheduled one).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CncUpdateManagerTest.CncApp.class)
public class CncUpdateManagerTest {
    static final CncServer cnc = new CncServer();
    static final ProvisioningServer provisioning = new ProvisioningServer();

    /**
     * App on a device whose installed profile names the CNC stand-in.
     */
    public static class CncApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                cnc.start();
                provisioning.start();
                ProfileFolder.write(this, "Profile", "Profile.xml",
                        "<Profile id=\"acme\"><AccountID>42</AccountID><Version>1</Version></Profile>");
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>"
                        + cnc.helloUrl() + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @AfterClass
    public static void stop() {
        cnc.stop();
        provisioning.stop();
    }

    @Test
    public void directoryOnlyUpdateIsInstalled() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        provisioning.putFile("Directory2.zip", AppState.zip("Engine.xml", "<Engine><NetworkDirectory><Directory><DirectoryID>2</DirectoryID>"
                + "<DirectoryFileName>Directory2.xml</DirectoryFileName></Directory></NetworkDirectory></Engine>",
                "Directory2.xml", "<NetworkDirectory id=\"2\" version=\"2\"><WifiEntryPoint ssid=\"Net1\"><AuthenticationMethod>GIS"
                + "</AuthenticationMethod></WifiEntryPoint><WifiEntryPoint ssid=\"Net2\"><AuthenticationMethod>GIS</AuthenticationMethod>"
                + "</WifiEntryPoint><WifiEntryPoint ssid=\"Net3\"><AuthenticationMethod>GIS</AuthenticationMethod></WifiEntryPoint></NetworkDirectory>"));
        provisioning.setUpdate("directory", "Directory2.zip");
        ActivationState.getInstance(context).setActivatedState(2);
        cnc.queueJob("job-1", "directory-update", Collections.singletonMap("updateUrl", provisioning.baseUrl() + "/profileupdate"));
        // the first launch ends: the app's first hello fetches the job
        EventBus2.getInstance().dispatchEvent(new AppLaunchEvent(), 4);

        // the job's report goes out as it comes, unless a hello is in flight then (the one that
        // fetched the job, or the hello check that the update's completed provisioning starts):
        // then it waits for the next hello, the hello job of CncHelloScheduler (id 1000), which the
        // system runs when it is due (here at once, until one gets through)
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue("next hello not scheduled", AppState.waitFor(() -> scheduler.getPendingJob(1000) != null, 30000));
        JobService hello = (JobService) Robolectric.buildService(Class.forName(scheduler.getPendingJob(1000).getService()
                .getClassName()).asSubclass(JobService.class)).create().get();
        long[] lastRun = { System.currentTimeMillis() };
        assertTrue("no acknowledgement", AppState.waitFor(() -> {
            if (cnc.getJobAcks().isEmpty() && System.currentTimeMillis() - lastRun[0] > 1000) {
                lastRun[0] = System.currentTimeMillis();
                hello.onStartJob(null);
            }
            return !cnc.getJobAcks().isEmpty();
        }, 30000));
        JsonObject ack = cnc.getJobAcks().get(0);
        assertEquals("job-1", ack.get("jobId").getAsString());
        assertEquals("success", ack.get("status").getAsString());
        for (String ssid : new String[] { "Net1", "Net2", "Net3" }) {
            assertNotNull(ssid, ProfileDatabase.getInstance(context).lookup(ssid));
        }
        assertEquals("acme", DirectoryManager.getInstance(context).getProfileID());
    }
}
