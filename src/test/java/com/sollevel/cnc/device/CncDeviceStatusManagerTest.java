package com.sollevel.cnc.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import app.core.events.AppLaunchEvent;
import app.core.events.EventBus2;
import app.policy.ActivationState;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.FreshApp;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AppState;
import standin.CncServer;

/**
 * A device-suspend job that the CNC server hands out to the started app: the device is suspended
 * and the app tells the user (the app is not in the foreground, so by a notification).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CncDeviceStatusManagerTest.CncApp.class)
public class CncDeviceStatusManagerTest {
    static final CncServer server = new CncServer();

    /**
     * App on a device whose installed profile names the CNC stand-in.
     */
    public static class CncApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                server.start();
                ProfileFolder.write(this, "Profile", "Profile.xml",
                        "<Profile id=\"acme\"><AccountID>42</AccountID><Version>1</Version></Profile>");
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>"
                        + server.helloUrl() + "</CncHelloURL><CncAckURL>" + server.ackUrl() + "</CncAckURL></ServerConfig>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void suspendJobSuspendsTheDeviceAndTellsTheUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(context).setActivatedState(2);
        server.queueJob("job-1", "device-suspend", null);
        // the first launch ends: the app's first hello fetches the job
        EventBus2.getInstance().dispatchEvent(new AppLaunchEvent(), 4);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("nothing shown", AppState.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 20000));
        assertEquals(3, ActivationState.getInstance(context).getAppActivatedState());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(R.string.aca_suspended_title, context.getString(R.string.entity_name)),
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
