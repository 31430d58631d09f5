package app.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.content.Context;

import app.policy.ActivationState;
import app.themis.ApRequest;
import app.themis.ThemisExchangeManager;
import app.themis.ThemisKeyPair;
import app.themis.ThemisPendingResults;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AppState;

/**
 * The DNS handler's round. The code names no DNS server (only the Kronos name suffix, which the
 * system resolver looks up), so the test controls the name through that suffix: under ".invalid"
 * no answer can come.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsHandlerTest {
    private Context context;
    private final List<Object[]> completions = new ArrayList<>();
    private DnsHandler handler;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(context).setThemisKey(new ThemisKeyPair("000102030405060708090a0b0c0d0e0f", "caller1"));
        AppState.setServiceUrl(context, "kronos_dns", "kronos.themis.invalid");
        handler = new DnsHandler(context, new ThemisExchangeManager(context),
                (results, errorCode) -> completions.add(new Object[]{results, errorCode}));
    }

    @Test
    public void anUnansweredQueryLeavesTheRoundToRest() {
        ThemisPendingResults results = new ThemisPendingResults();
        ArrayList<ApRequest> aps = new ArrayList<>();
        aps.add(new ApRequest("Cafe", Arrays.asList("00:11:22:33:44:55"), true));
        results.appendToPendingList(aps, null);

        assertFalse(handler.processNewNetworks(results, handler.sender));
        assertEquals(0, completions.size());
    }

    @Test
    public void withoutAccessPointsTheRoundCompletesAtOnce() {
        ThemisPendingResults results = new ThemisPendingResults();

        assertFalse(handler.processNewNetworks(results, handler.sender));
        assertEquals(1, completions.size());
        assertSame(results, completions.get(0)[0]);
        assertEquals(0, completions.get(0)[1]);
    }
}
