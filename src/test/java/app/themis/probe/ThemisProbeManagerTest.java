package app.themis.probe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.events.EventBus;
import app.themis.ApRequest;
import app.themis.ApResponse;
import app.themis.ThemisNetworkResponse;
import app.themis.db.ProbeStore;

import com.sollevel.events.OMThemisFindAPResponseEvent;
import com.sollevel.events.OMThemisProbeEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.AppState;

/**
 * The probe manager queues the APs the Themis answers ask to probe, orders them by predicted
 * success, and keeps the APs whose probe ran so that they are not probed again.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisProbeManagerTest {
    private Context context;
    private ProbeStore store;
    private ThemisProbeManager manager;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        store = new ProbeStore(context);
        manager = new ThemisProbeManager(context, store);
    }

    @After
    public void tearDown() {
        manager.uninitialize();
        store.close();
    }

    private static ThemisNetworkResponse network(int predictedBlob, int predictedSuccess) {
        ThemisNetworkResponse network = new ThemisNetworkResponse();
        network.type = "open";
        network.predictedBlob = predictedBlob;
        network.predictedSuccess = predictedSuccess;
        return network;
    }

    private static ApResponse ap(String ssid, String bssid, ThemisNetworkResponse... networks) {
        return new ApResponse(ssid, Arrays.asList(bssid), Arrays.asList(networks), ApResponse.Source.REST,
                System.currentTimeMillis() + 3600000L, new ApResponse.ProbeEntry("open"), null);
    }

    private static void answer(ApResponse... responses) {
        EventBus.getInstance().broadcast(new OMThemisFindAPResponseEvent(new ArrayList<ApRequest>(),
                new ArrayList<>(Arrays.asList(responses)), 200, 0, 0, 0, 0));
    }

    @Test
    public void probesAreOrderedByTheBestPredictedSuccessOfAProbeableNetwork() {
        ApResponse low = ap("Low", "00:00:00:00:00:01", network(1, 40), network(0, 99));
        ApResponse high = ap("High", "00:00:00:00:00:02", network(1, 90));
        ApResponse mid = ap("Mid", "00:00:00:00:00:03", network(1, 20), network(1, 70));
        List<ApResponse> list = new ArrayList<>(Arrays.asList(low, high, mid));

        Collections.sort(list, new ProbePriorityComparator(manager));

        assertEquals(Arrays.asList(high, mid, low), list);
    }

    @Test
    public void probedApIsKeptAndNotQueuedAgain() throws Exception {
        ApResponse cafe = ap("Cafe", "00:11:22:33:44:55", network(1, 80));
        answer(cafe, ap("Office", "00:aa:bb:cc:dd:ee", network(0, 80)));
        assertTrue(AppState.waitFor(() -> manager.probeQueue.containsKey("Cafe"), 5000));
        assertFalse(manager.probeQueue.containsKey("Office"));

        OMThemisProbeEvent associated = new OMThemisProbeEvent(null, null, null);
        associated.setCompletionType(OMThemisProbeEvent.ProbeCompletionType.ASSOCIATED);
        associated.setThemisAPResponse(cafe);
        EventBus.getInstance().broadcast(associated);
        assertTrue(AppState.waitFor(() -> !manager.probeQueue.containsKey("Cafe"), 5000));
        assertTrue(store.getCachedSsids().contains(store.createId("Cafe", "00:11:22:33:44:55")));

        answer(cafe, ap("Station", "00:11:22:33:44:66", network(1, 60)));
        assertTrue(AppState.waitFor(() -> manager.probeQueue.containsKey("Station"), 5000));
        assertFalse(manager.probeQueue.containsKey("Cafe"));
    }
}
