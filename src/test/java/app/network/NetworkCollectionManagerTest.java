package app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.core.model.AccessType;
import app.core.subscriber.EventSubscriber;
import app.policy.WifiDirectoryParser;
import app.wifi.manager.WifiNetwork;

import com.sollevel.events.OMAvailableNetworksEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkCollectionManagerTest {

    static final String DIRECTORY = "<NetworkDirectory id=\"7\" version=\"1\">"
            + "<WifiEntryPoint ssid=\"CorpNet\"><AuthenticationMethod>GIS</AuthenticationMethod><Security>Open</Security></WifiEntryPoint>"
            + "</NetworkDirectory>";

    private Context context;
    private final List<OMAvailableNetworksEvent> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(context));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(DIRECTORY.getBytes(StandardCharsets.UTF_8)));
        EventBus.getInstance().subscribe(OMAvailableNetworksEvent.class, new EventSubscriber<OMAvailableNetworksEvent>() {
            @Override
            public void onEvent(OMAvailableNetworksEvent event) {
                events.add(event);
            }
        });
    }

    private void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        NetworkCollectionManager.getInstance(context);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void directoryNetworksComeFirstThenTheStrongestSignal() {
        scan(ShadowScanResult.newInstance("Home", "00:00:00:00:00:01", "[WPA2-PSK-CCMP][ESS]", -60, 2412),
                ShadowScanResult.newInstance("CorpNet", "00:00:00:00:00:02", "[ESS]", -80, 2437),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[ESS]", -40, 5180),
                ShadowScanResult.newInstance("CorpNet", "00:00:00:00:00:04", "[ESS]", -70, 5200));

        assertEquals(1, events.size());
        OMAvailableNetworksEvent event = events.get(0);
        assertEquals(OMAvailableNetworksEvent.NetworkUpdateType.ScanCompleted, event.getUpdateType());
        List<WifiNetwork> networks = event.getNetworkList().getAllNetworks();
        assertEquals(3, networks.size());
        WifiNetwork corp = networks.get(0);
        assertEquals("CorpNet", corp.getSSID());
        assertTrue(corp.isDirectoryNetwork());
        assertEquals(AccessType.GIS, corp.getAccessType());
        assertEquals("00:00:00:00:00:04", corp.getBSSID());
        assertEquals("Cafe", networks.get(1).getSSID());
        assertEquals("Home", networks.get(2).getSSID());
        assertFalse(networks.get(2).isIpassIdentifiedNetwork());
        assertEquals("WPA2", networks.get(2).getSecurity());
        assertEquals(new HashSet<>(Arrays.asList("00:00:00:00:00:02", "00:00:00:00:00:04")),
                new HashSet<>(NetworkCollectionManager.getInstance(context).getAssociatedBSSIDs("CorpNet")));
    }
}
