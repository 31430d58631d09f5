package app.usage;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.core.db.AppUsageDb;
import app.core.db.NetworkUsageDb;
import app.core.db.RecentConnectionDb;
import app.core.events.EventBus;
import app.core.state.ConnectionState;

import com.sollevel.events.OMConnectivityEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UsageTrackerTest {

    private Context context;

    private static void reset(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        reset(UsageTracker.class);
        reset(NetworkUsageDb.class);
        reset(AppUsageDb.class);
        reset(RecentConnectionDb.class);
        reset(app.wifi.manager.ConnectionManager.class);
        context = RuntimeEnvironment.getApplication();
    }

    private static void setDeviceCounters(int tx, int rx) {
        ShadowTrafficStats.setTotalTxBytes(tx);
        ShadowTrafficStats.setTotalRxBytes(rx);
    }

    @Test
    public void trafficOfAWifiSessionIsCountedAsWifiUsage() {
        setDeviceCounters(1000, 5000);
        UsageTracker tracker = UsageTracker.getInstance(context);
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.CONNECTED, "wifi"));

        setDeviceCounters(1300, 5700);
        tracker.updateTrafficStats();
        setDeviceCounters(1400, 6100);
        tracker.updateTrafficStats();
        tracker.writeCounters();

        String today = DateUtils.getCurrentDateString();
        assertEquals(1500, tracker.getNetworkUsage(today, today, "WiFi").getTotalBytes());
        assertEquals(0, tracker.getNetworkUsage(today, today, "MDS").getTotalBytes());
    }

    @Test
    public void mobileTrafficAfterAWifiDropIsCountedAsMobileUsage() {
        setDeviceCounters(1000, 5000);
        UsageTracker tracker = UsageTracker.getInstance(context);
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.ONLINE, "wifi"));
        // the OS reports the mobile data it falls back to before the engine reports the Wi-Fi gone
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.ONLINE, "mobile"));
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.DISCONNECTED, "wifi"));

        setDeviceCounters(1000 + (1 << 19), 5000 + (1 << 19));
        tracker.updateTrafficStats();
        tracker.writeCounters();

        String today = DateUtils.getCurrentDateString();
        assertEquals(1 << 20, tracker.getNetworkUsage(today, today, "MDS").getTotalBytes());
    }
}
