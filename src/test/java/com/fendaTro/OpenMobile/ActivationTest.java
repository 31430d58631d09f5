package com.fendaTro.OpenMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fendaTro.OpenMobile.Ui.ActivationActivity;
import com.fendaTro.OpenMobile.Ui.StartActivity;
import com.google.gson.JsonObject;

import de.telekom.gca.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

import standin.AppState;

/**
 * An activation on the screens of the app as AppStart's host starts it: once the device is
 * activated the next hello is scheduled, and the CNC's device-activate job is acknowledged by the
 * hello that follows the activation or, at the latest, by the scheduled one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.HostApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class ActivationTest {

    @AfterClass
    public static void stop() {
        AppStart.stop();
    }

    /** The user launches the app and activates with AppStart's profile ID and PIN. */
    static void activate(Context app) throws Exception {
        // the first launch ends on the networks screen; its first hello fetches the job
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(AppState.waitFor(() -> shadowOf((Application) app).getNextStartedActivity() != null, 10000));
        ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class,
                new Intent(app, ActivationActivity.class).putExtra("profile_id", AppStart.PROFILE_ID)).setup().get();
        ((TextView) screen.findViewById(R.id.pin_edit)).setText(AppStart.PIN);
        screen.findViewById(R.id.btnOk).performClick();
    }

    @Test
    public void activationJobIsAcknowledgedAndTheNextHelloScheduled() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        activate(app);

        // the hello job of CncHelloScheduler (id 1000)
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertTrue("next hello not scheduled", AppState.waitFor(() -> scheduler.getPendingJob(1000) != null, 30000));
        // the system runs the scheduled hello when it is due (here at once, until one gets through)
        JobInfo scheduled = scheduler.getPendingJob(1000);
        JobService hello = (JobService) Robolectric.buildService(Class.forName(scheduled.getService().getClassName())
                .asSubclass(JobService.class)).create().get();
        long[] lastRun = { System.currentTimeMillis() };
        assertTrue("no acknowledgement", AppState.waitFor(() -> {
            if (ack() == null && System.currentTimeMillis() - lastRun[0] > 1000) {
                lastRun[0] = System.currentTimeMillis();
                hello.onStartJob(null);
            }
            return ack() != null;
        }, 20000));
        assertEquals("success", ack().get("status").getAsString());
    }

    private static JsonObject ack() {
        return AppStart.cnc.getJobAcks().stream().filter(ack -> ack.get("jobId").getAsString().equals("activate-1")).findFirst().orElse(null);
    }
}
