package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import app.core.events.EventBus;
import app.core.state.ConnectionState;
import app.policy.ActivationState;
import app.usage.UsageTracker;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.sollevel.events.OMConnectivityEvent;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTrafficStats;

/**
 * The usage dashboard shows the usage the tracker counted.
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
    public void theCountedUsageIsShown() {
        setDeviceCounters(1000, 5000);
        UsageTracker tracker = UsageTracker.getInstance(app);
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.CONNECTED, "wifi"));
        setDeviceCounters(2000, 9000);
        tracker.updateTrafficStats();
        tracker.refreshData();

        UsageDashboard dashboard = Robolectric.buildActivity(UsageDashboard.class).setup().get();

        TextView total = (TextView) dashboard.findViewById(R.id.total_usage);
        assertEquals(UsageTracker.getBytesString(5000L), total.getText().toString());
    }
}
