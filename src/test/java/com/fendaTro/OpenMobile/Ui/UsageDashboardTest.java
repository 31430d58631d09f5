package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import app.policy.ActivationState;
import app.usage.UsageTracker;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;

import de.telekom.gca.R;

import org.junit.Before;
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
 * The usage dashboard shows the usage the tracker counted since the app started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class UsageDashboardTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        ActivationState state = ActivationState.getInstance(app);
        state.setFirstLaunchDone();
        state.setActivatedState(2);
    }

    private static void setDeviceCounters(int tx, int rx) {
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowTrafficStats.setTotalRxBytes(rx);
    }

    @Test
    public void usageMovedBeforeTheScreenIsEverOpenedIsShown() throws Exception {
        // on the mobile data the app started on: 3 MB moved, and the tracker's minute passes
        setDeviceCounters(1 << 20, 2 << 20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        UsageDashboard dashboard = Robolectric.buildActivity(UsageDashboard.class).setup().get();

        TextView total = (TextView) dashboard.findViewById(R.id.total_usage);
        assertTrue(total.getText().toString(),
                AppState.waitFor(() -> UsageTracker.getBytesString(3L << 20).equals(total.getText().toString()), 5000));
    }
}
