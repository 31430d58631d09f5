package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ExpandableListView;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.WifiDirectoryParser;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.Ui.BrowserLoginActivity;
import com.fendaTro.OpenMobile.Ui.NetworksActivity;
import com.fendaTro.OpenMobile.Ui.fragments.NetworksFragment;
import com.sollevel.auth.devicescape.DSHelper;
import com.sollevel.events.OMAuthenticatorEvent;
import com.sollevel.events.OMProvisionEvent;

import de.telekom.gca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;

/**
 * The user taps a Devicescape hotspot on the networks screen: the Devicescape SDK refuses the
 * app's licence, so its core is never made and the login ends with the SDK's "not initialized"
 * result; the engine reports the login failed and the screen offers the browser login, which the
 * user takes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DevicescapeLoginTest.DsApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class DevicescapeLoginTest {

    /** App started as a new process starts it, with no Devicescape helper or local broadcasts left. */
    public static class DsApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                Field helper = DSHelper.class.getDeclaredField("instance");
                helper.setAccessible(true);
                helper.set(null, null);
                Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
                broadcasts.setAccessible(true);
                broadcasts.set(null, null);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @Test
    public void refusedLicenceEndsTheLoginWithTheBrowserLoginOffer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(app).setFirstLaunchDone();
        ActivationState.getInstance(app).setActivatedState(2);
        ActiveProfileManager.getInstance(app).setAutoconnect(false);
        ActiveProfileManager.getInstance(app).setCredentials("", "alice", "", true);
        ActiveProfileManager.getInstance(app).setPassword("secret");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><WifiEntryPoint ssid=\"FreeNet\">"
                + "<AuthenticationMethod>DS</AuthenticationMethod><Security>Open</Security></WifiEntryPoint></NetworkDirectory>")
                .getBytes(StandardCharsets.UTF_8)));
        EventBus.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        final List<Integer> results = new CopyOnWriteArrayList<>();
        EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, new EventSubscriber<OMAuthenticatorEvent>() {
            @Override
            public void onEvent(OMAuthenticatorEvent event) {
                results.add(event.getAuthNotification().getResponseCode());
            }
        });
        NetworksActivity activity = Robolectric.buildActivity(NetworksActivity.class).setup().get();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(
                Collections.singletonList(ShadowScanResult.newInstance("FreeNet", "00:11:22:33:44:55", "[ESS]", -40, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final NetworksFragment fragment = (NetworksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_networks);
        assertTrue("not listed", AppState.waitFor(() -> fragment.getDisplayedNetworks().size() == 1, 10000));

        // the user taps it, and the device reports the link up
        ((ExpandableListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        assertTrue(AppState.waitFor(() -> ConnectionManager.getInstance(app).getConnectingNetwork() != null, 10000));
        FhisLoginTest.linkState(app, NetworkInfo.DetailedState.CONNECTING);
        FhisLoginTest.linkState(app, NetworkInfo.DetailedState.CONNECTED);
        assertTrue("no browser login offered", AppState.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing(), 15000));
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.PromptBrowserLogon), shadowOf(offer).getMessage().toString());
        assertEquals(Collections.singletonList(153), results);

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BrowserLoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
