package backoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.core.events.EventBus;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;

import com.sollevel.events.OMConnectionProgressEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackOffManagerTest {

    private static final long minute = 60 * 1000;

    private final List<BackOffManager> managers = new ArrayList<BackOffManager>();

    @After
    public void unsubscribe() {
        for (BackOffManager manager : managers) {
            manager.uninitialize();
        }
    }

    private BackOffManager track(BackOffManager manager) {
        managers.add(manager);
        return manager;
    }

    private static void assertNextCallAfter(BackOffManager backOff, long lastCall, long minutes) {
        long wait = backOff.getNextCallTimeMs() - lastCall;
        assertTrue("wait " + wait, wait >= minutes * minute && wait < minutes * minute + 30 * 1000);
    }

    /**
     * The CNC server's 5xx answers: hourly steps doubling up to the 8 hour cap, and a backoff
     * restored from saved state going on where it stopped.
     */
    @Test
    public void exponentialStepsDoubleUpToTheCap() {
        BackOffManager backOff = track(new BackOffManager());
        backOff.setMaxBackOffTimeFor5XXSeries(8, BackOffManager.BackOffUnit.HOURS);
        long lastCall = System.currentTimeMillis();
        backOff.setLastCallTime(lastCall);

        long[] steps = {60, 120, 240, 480, 480};
        for (long step : steps) {
            backOff.startBackOff(true);
            assertEquals(step, backOff.getLastExponentialBackOffMin());
            assertNextCallAfter(backOff, lastCall, step);
        }
        assertTrue(backOff.isBackOffActive());

        BackOffManager restored = track(new BackOffManager(lastCall + minute, 120, 2));
        restored.setMaxBackOffTimeFor5XXSeries(8, BackOffManager.BackOffUnit.HOURS);
        restored.setLastCallTime(lastCall);
        restored.startBackOff(true);
        assertEquals(240, restored.getLastExponentialBackOffMin());
    }

    /**
     * A general backoff waits the default 5 minutes; errors below the threshold start none.
     */
    @Test
    public void generalBackOffAndThreshold() {
        BackOffManager backOff = track(new BackOffManager());
        assertFalse(backOff.isThresholdReached(2));
        assertFalse(backOff.isThresholdReached(2));
        assertTrue(backOff.isThresholdReached(2));

        long lastCall = System.currentTimeMillis();
        backOff.setLastCallTime(lastCall);
        backOff.startBackOff(false);
        assertNextCallAfter(backOff, lastCall, 5);

        backOff.resetBackOff();
        assertFalse(backOff.isBackOffActive());
        assertFalse(backOff.isThresholdReached(1));
    }

    /**
     * A new connection ends the wait only where resetOnNetworkSwitch asked for it, and only
     * once connected; the exponential sequence goes on afterwards.
     */
    @Test
    public void connectingToANetworkEndsTheWait() {
        BackOffManager resetting = track(new BackOffManager());
        resetting.resetOnNetworkSwitch(true);
        BackOffManager keeping = track(new BackOffManager());
        for (BackOffManager backOff : managers) {
            backOff.setLastCallTime(System.currentTimeMillis());
            backOff.startBackOff(true);
        }

        EventBus.getInstance().broadcast(progress(ConnectionStatus.LINK_CONNECTING));
        assertTrue(resetting.isBackOffActive());

        EventBus.getInstance().broadcast(progress(ConnectionStatus.CONNECTED));
        assertFalse(resetting.isBackOffActive());
        assertTrue(keeping.isBackOffActive());

        resetting.startBackOff(true);
        assertEquals(2, resetting.getLastExponentialBackOffMin());
    }

    private static OMConnectionProgressEvent progress(ConnectionStatus status) {
        return new OMConnectionProgressEvent(status, null, ConnectionMode.AUTO_CONN, 0, null, null, null, null);
    }
}
