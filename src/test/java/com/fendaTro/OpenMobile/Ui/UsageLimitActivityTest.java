package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import app.policy.ActivationState;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;

import de.telekom.gca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

import standin.AppState;

/**
 * The user sets a mobile data limit with its warning; once the device's mobile data passes it,
 * the user is alerted by a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class UsageLimitActivityTest {

    private static void setDeviceCounters(int tx, int rx) {
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowTrafficStats.setTotalRxBytes(rx);
    }

    @Test
    public void crossingTheSetLimitAlertsTheUser() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ActivationState.getInstance(app).setFirstLaunchDone();
        // the device is on mobile data (Robolectric's active network)
        setDeviceCounters(1000, 5000);

        UsageLimitActivity screen = Robolectric.buildActivity(UsageLimitActivity.class).setup().get();
        ((CheckBox) screen.findViewById(R.id.mds_limit_checkbox)).setChecked(true);
        ((EditText) screen.findViewById(R.id.mds_limit)).setText("1");
        // megabytes
        ((Spinner) screen.findViewById(R.id.mds_unit)).setSelection(0);
        screen.findViewById(R.id.btnLimitSave).performClick();
        assertTrue(screen.isFinishing());

        // the usage is sampled each minute; 2 MB are used between two samples
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        setDeviceCounters(1000 + (1 << 20), 5000 + (1 << 20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the app posts its notifications from its own thread
        assertTrue("no alert", AppState.waitFor(() -> !shadowOf(manager).getAllNotifications().isEmpty(), 10000));
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(app.getString(R.string.exceeded_threshold, 100),
                String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TITLE)));
    }
}
