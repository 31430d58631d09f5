package com.fendaTro.OpenMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.fendaTro.OpenMobile.Ui.NotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After a reboot the boot listener that the app registers queues the notification service.
 */
@RunWith(RobolectricTestRunner.class)
public class BootCompletedReceiverTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void bootQueuesTheNotificationService() {
        new NotificationReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        JobInfo job = app.getSystemService(JobScheduler.class).getPendingJob(10340);
        assertNotNull(job);
        assertEquals(NotificationService.class.getName(), job.getService().getClassName());
    }
}
