package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ExpandableListView;

import app.autoconnect.WifiNetwork;
import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.WifiDirectoryParser;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ScreenText;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.Ui.dialog.WiFiKeyDialogFragment;
import com.fendaTro.OpenMobile.Ui.fragments.NetworksFragment;
import com.sollevel.events.OMConnectionProgressEvent;
import com.sollevel.events.OMProvisionEvent;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;

/**
 * The networks screen lists the scanned networks, marking those of the provisioned directory,
 * and a tap on one connects to it through the engine; a secured network without its key asks for
 * it, and a cancelled prompt leaves the screen offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class NetworksActivityTest {

    private static final String DIRECTORY = "<NetworkDirectory id=\"7\" version=\"1\">"
            + "<WifiEntryPoint ssid=\"CorpNet\"><Security>Open</Security></WifiEntryPoint>"
            + "</NetworkDirectory>";

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        ActivationState state = ActivationState.getInstance(app);
        state.setFirstLaunchDone();
        state.setActivatedState(2);
        ActiveProfileManager profile = ActiveProfileManager.getInstance(app);
        profile.setAutoconnect(false);
        // the user's account is set up
        profile.setCredentials("", "alice", "", true);
        profile.setPassword("secret");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(DIRECTORY.getBytes(StandardCharsets.UTF_8)));
        EventBus.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
    }

    private void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedNetworksAreListedAndATapConnectsThroughTheEngine() throws Exception {
        NetworksActivity activity = Robolectric.buildActivity(NetworksActivity.class).setup().get();
        assertFalse(activity.isFinishing());

        scan(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:03", "[ESS]", -40, 5180),
                ShadowScanResult.newInstance("CorpNet", "00:00:00:00:00:02", "[ESS]", -60, 2437));

        final NetworksFragment fragment = (NetworksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_networks);
        // the engine ranks the scan on its own thread
        assertTrue("no networks listed", AppState.waitFor(() -> fragment.getDisplayedNetworks().size() == 2, 10000));
        List<WifiNetwork> listed = fragment.getDisplayedNetworks();
        List<String> ssids = new ArrayList<String>();
        int corpNet = -1;
        for (WifiNetwork network : listed) {
            ssids.add(network.getSsid());
            if (network.getSsid().equals("CorpNet")) {
                corpNet = ssids.size() - 1;
                assertTrue("directory network not marked", network.isIpassNetwork());
            } else {
                assertFalse(network.isIpassNetwork());
            }
        }
        assertTrue(ssids.toString(), ssids.containsAll(Arrays.asList("Cafe", "CorpNet")));

        ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
        // row 0 is the header of the only group
        list.performItemClick(null, corpNet + 1, corpNet);
        final connection.ConnectionManager engine = connection.ConnectionManager.getInstance(app);
        assertTrue("no connection started", AppState.waitFor(() -> engine.getConnectingNetwork() != null, 10000));
        assertEquals("CorpNet", engine.getConnectingNetwork().getSSID());
        assertEquals(ConnectionMode.USER_CONN, engine.getConnectMode());
    }

    @Test
    public void aCancelledKeyPromptLeavesThePaneOffline() throws Exception {
        NetworksActivity activity = Robolectric.buildActivity(NetworksActivity.class).setup().get();
        scan(ShadowScanResult.newInstance("HomeNet", "00:00:00:00:00:04", "[WPA2-PSK-CCMP][ESS]", -50, 2437));
        final NetworksFragment fragment = (NetworksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_networks);
        assertTrue("no networks listed", AppState.waitFor(() -> fragment.getDisplayedNetworks().size() == 1, 10000));
        final List<ConnectionStatus> statuses = new CopyOnWriteArrayList<ConnectionStatus>();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new EventSubscriber<OMConnectionProgressEvent>() {
            @Override
            public void onEvent(OMConnectionProgressEvent event) {
                statuses.add(event.getStatus());
            }
        });

        ((ExpandableListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        // the main thread runs until the attempt is handed to the engine, then waits while the
        // engine, on its own thread, finds no key for the network and gives the attempt up
        connection.ConnectionManager engine = connection.ConnectionManager.getInstance(app);
        for (int i = 0; i < 500 && engine.getConnectingNetwork() == null; i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        for (int i = 0; i < 500 && !statuses.contains(ConnectionStatus.DISCONNECTED); i++) {
            Thread.sleep(10);
        }
        // the user is asked for the key, and cancels
        assertTrue("no key prompt", AppState.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentByTag("OM.NetworksActivity") instanceof WiFiKeyDialogFragment, 10000));
        WiFiKeyDialogFragment prompt = (WiFiKeyDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("OM.NetworksActivity");
        prompt.getDialog().findViewById(R.id.btnWiFiKeyCancel).performClick();

        AppState.waitFor(() -> false, 500);
        List<String> shown = ScreenText.of(activity);
        assertTrue(statuses + " " + shown, shown.contains(activity.getString(R.string.nl_offline)));
        assertFalse(statuses + " " + shown, shown.contains(activity.getString(R.string.connecting)));
    }
}
