package app.autoconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.core.model.ConnectionMode;
import app.core.subscriber.EventSubscriber;
import app.network.NetworkCollectionManager;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;
import app.provision.ProvisionManager;

import com.sollevel.events.OMNetworksProcessedEvent;
import com.sollevel.events.OMProvisionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoConnectTest {

    static final String DIRECTORY = "<NetworkDirectory id=\"7\" version=\"1\">"
            + "<WifiEntryPoint ssid=\"CorpNet\"><Security>Open</Security></WifiEntryPoint>"
            + "</NetworkDirectory>";

    private Context context;
    private ConnectionManager manager;
    private final List<Integer> reasons = new ArrayList<>();

    private static void reset(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        ProfileFolder.resetSingletons();
        reset(EventBus.class);
        reset(ConnectionManager.class);
        reset(connection.ConnectionManager.class);
        reset(NetworkCollectionManager.class);
        reset(SmartConnectController.class);
        context = RuntimeEnvironment.getApplication();
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(context));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(DIRECTORY.getBytes(StandardCharsets.UTF_8)));
        ActiveProfileManager.getInstance(context).setAutoconnect(true);
        EventBus.getInstance().subscribe(OMNetworksProcessedEvent.class, new EventSubscriber<OMNetworksProcessedEvent>() {
            @Override
            public void onEvent(OMNetworksProcessedEvent event) {
                reasons.add(event.getNoConnectReason());
            }
        });
        manager = ConnectionManager.getInstance(context);
        manager.onProvisionCallback(new OMProvisionEvent(ProvisionManager.ProvisionState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
    }

    private void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theDirectoryNetworkIsConnectedAutomatically() {
        scan(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[ESS]", -40, 5180),
                ShadowScanResult.newInstance("CorpNet", "00:00:00:00:00:02", "[ESS]", -80, 2437));

        connection.ConnectionManager core = connection.ConnectionManager.getInstance(context);
        assertEquals("CorpNet", core.getConnectingNetwork().getSSID());
        assertEquals(ConnectionMode.AUTO_CONN, core.getConnectMode());
    }

    @Test
    public void anExcludedNetworkIsNotConnected() {
        manager.excludeNetwork("CorpNet");
        scan(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[ESS]", -40, 5180),
                ShadowScanResult.newInstance("CorpNet", "00:00:00:00:00:02", "[ESS]", -80, 2437));

        assertNull(connection.ConnectionManager.getInstance(context).getConnectingNetwork());
        assertTrue(reasons.toString(), reasons.contains(AutoConnector.REASON_NO_ELIGIBLE_NETWORK));
    }

    @Test
    public void screenOnLiftsTheSuspensionOfAUserDisconnect() {
        // the user disconnects: auto-connect waits
        manager.disconnect(false, null);
        scan(ShadowScanResult.newInstance("CorpNet", "00:00:00:00:00:02", "[ESS]", -80, 2437));
        connection.ConnectionManager core = connection.ConnectionManager.getInstance(context);
        assertNull(core.getConnectingNetwork());
        assertTrue(reasons.toString(), reasons.contains(4));

        // the user turns the screen on
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        scan(ShadowScanResult.newInstance("CorpNet", "00:00:00:00:00:02", "[ESS]", -80, 2437));
        assertEquals("CorpNet", core.getConnectingNetwork().getSSID());
    }
}
