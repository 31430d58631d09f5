package app.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.dns.DnsHandler;
import app.policy.ActivationState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import standin.AppState;
import standin.ThemisServer;

/**
 * The ECDH key exchange with the Themis stand-in, and the status request signed with its key.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisExchangeTest {
    private Context context;
    private ThemisServer server;

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        Field instance = ThemisEcdhKeyExchanger.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        server = new ThemisServer();
        server.start();
        server.addAp("Cafe");
        server.addAp("Office");
        AppState.setServiceUrl(context, "kronos_key_exchanges_url", server.baseUrl() + "/themis/keyexchange");
        AppState.setServiceUrl(context, "kronos_rest_ap_url", server.baseUrl() + "/themis/apquery");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ThemisKeyPair exchangeKey() throws Exception {
        ThemisEcdhKeyExchanger.getInstance(context).generateThemisKey(ThemisEcdhKeyExchanger.ExchangeTransport.HTTP);
        assertTrue("no key stored", AppState.waitFor(() -> ActivationState.getInstance(context).getThemisKey() != null, 20000));
        return ActivationState.getInstance(context).getThemisKey();
    }

    @Test
    public void bothSidesDeriveTheSameKeyAndTheAppStoresIt() throws Exception {
        ThemisKeyPair key = exchangeKey();

        assertNotNull(server.keyFor(key.get_uuid()));
        assertEquals(server.keyFor(key.get_uuid()), key.get_key());
        assertEquals(64, key.get_key().length());
        // the server's TTL of 30 minutes is kept as an absolute time
        long lastCall = ActivationState.getInstance(context).getThemisLastCallTime("ThemisRestKeyExchangeLastCallTime");
        assertTrue(lastCall > 0);
        assertTrue(AppState.waitFor(() -> ActivationState.getInstance(context).getThemisTtml("ThemisRestKeyExchangeTtml") == lastCall + 1800000L, 5000));
    }

    @Test
    public void withoutAKeyOrADnsSuffixTheLookupStartsTheExchangeOverRest() throws Exception {
        ThemisExchangeManager manager = new ThemisExchangeManager(context);
        ThemisPendingResults results = new ThemisPendingResults();
        results.appendToPendingList(new ArrayList<>(Arrays.asList(new ApRequest("Cafe", Arrays.asList("00:11:22:33:44:55"), true))), null);

        assertFalse(ThemisExchangeManager.tryFindRequest(manager, new DnsHandler(context, manager, null), results, null));

        assertTrue("no key exchanged", AppState.waitFor(() -> ActivationState.getInstance(context).getThemisKey() != null, 20000));
    }

    @Test
    public void statusRequestSignedWithTheKeyIsAnsweredAndAnotherKeyRefused() throws Exception {
        ThemisKeyPair key = exchangeKey();
        ThemisExchangeManager manager = new ThemisExchangeManager(context);
        ThemisPendingResults results = new ThemisPendingResults();
        ArrayList<ApRequest> pending = new ArrayList<>();
        pending.add(new ApRequest("Cafe", Arrays.asList("00:11:22:33:44:55", "00:11:22:33:44:56"), true));
        pending.add(new ApRequest("Office", Arrays.asList("00:aa:bb:cc:dd:ee"), false));
        results.appendToPendingList(pending, null);

        assertTrue(manager.sendStatusRequest(results));

        assertFalse(results.isAnyPending());
        assertEquals(2, results.getSucceededAPResponseList().size());
        ApResponse cafe = results.getSucceededAPResponseList().get(0);
        assertEquals("Cafe", cafe.ssid);
        assertTrue(cafe.canUse());
        assertEquals("open", cafe.getProbeAuthEntry().authMethod);
        assertEquals(70, cafe.networkResponses.get(0).predictedSuccess);
        assertEquals(1, cafe.networkResponses.get(0).predictedBlob);
        assertEquals(null, results.getSucceededAPResponseList().get(1).getProbeAuthEntry());

        // a key the server does not hold under that id signs a request it refuses
        ActivationState.getInstance(context).setThemisKey(new ThemisKeyPair(key.get_key().replace(key.get_key().charAt(0), key.get_key().charAt(0) == 'a' ? 'b' : 'a'), key.get_uuid()));
        ThemisPendingResults refused = new ThemisPendingResults();
        refused.appendToPendingList(pending, null);
        assertFalse(manager.sendStatusRequest(refused));
        assertTrue(refused.isAnyPending());
        assertEquals(0, refused.getSucceededAPResponseList().size());
        assertEquals(2, server.getStatusRequests());
    }
}
