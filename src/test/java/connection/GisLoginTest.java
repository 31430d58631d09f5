package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.Ui.CaptchaBrowserActivity;
import com.fendaTro.OpenMobile.Ui.NetworksActivity;
import com.fendaTro.OpenMobile.Ui.fragments.NetworksFragment;
import com.sollevel.events.OMProvisionEvent;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.AppState;
import standin.CaptivePortal;

/**
 * GIS logins, and those of GC and CG built on them, as a user meets them: after activation the
 * user taps the directory's hotspot on the networks screen, the device reports its link up, and
 * the engine logs in at the captive portal stand-in, over https. A wrong password, or a gateway
 * whose login page is plain http, shows the app's own message; the captcha of a GC or CG gateway
 * is shown in the captcha browser, and once the user solved it the login completes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRootDetector.class, instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class GisLoginTest {
    static CaptivePortal portal;

    /** App whose engine probes a captive portal stand-in of the given protocol (account alice@example.net, secret). */
    public static class PortalApp extends FreshApp {
        private final CaptivePortal.Protocol protocol;

        PortalApp(CaptivePortal.Protocol protocol) {
            this.protocol = protocol;
        }

        @Override
        public void onCreate() {
            try {
                ProfileFolder.resetSingletons();
                portal = new CaptivePortal(protocol, "alice@example.net", "secret", getString(R.string.response_sub_string));
                portal.start();
                ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\""
                        + portal.probeUrl() + "\" ResponseSubstring=\"" + getString(R.string.response_sub_string)
                        + "\"/></UrlList></AmIOn></Connectivity></Engine>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    public static class GisApp extends PortalApp {
        public GisApp() {
            super(CaptivePortal.Protocol.GIS);
        }
    }

    /** Its gateway names a login page over plain http. */
    public static class HttpLoginApp extends PortalApp {
        public HttpLoginApp() {
            super(CaptivePortal.Protocol.FLT2);
        }
    }

    public static class GcApp extends PortalApp {
        public GcApp() {
            super(CaptivePortal.Protocol.GC);
        }
    }

    public static class CgApp extends PortalApp {
        public CgApp() {
            super(CaptivePortal.Protocol.CG);
        }
    }

    @After
    public void tearDown() {
        AuthenticatorFactory.closeAuthenticators();
        portal.stop();
    }

    /**
     * Activated with the account alice@example.net and the given password, the user taps the hotspot of the
     * given access method on the networks screen, and the device reports its link up.
     */
    private static NetworksActivity tapHotspot(String method, String password) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(app).setFirstLaunchDone();
        ActivationState.getInstance(app).setActivatedState(2);
        ActiveProfileManager.getInstance(app).setAutoconnect(false);
        ActiveProfileManager.getInstance(app).setCredentials("", "alice@example.net", "", true);
        ActiveProfileManager.getInstance(app).setPassword(password);
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><WifiEntryPoint ssid=\"Hotspot\">"
                + "<AuthenticationMethod>" + method + "</AuthenticationMethod><Security>Open</Security></WifiEntryPoint>"
                + "</NetworkDirectory>").getBytes(StandardCharsets.UTF_8)));
        EventBus.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        NetworksActivity activity = Robolectric.buildActivity(NetworksActivity.class).setup().get();

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Collections.singletonList(ShadowScanResult.newInstance("Hotspot", "00:11:22:33:44:55",
                "[ESS]", -50, 2437)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        final NetworksFragment fragment = (NetworksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_networks);
        assertTrue("hotspot not listed", AppState.waitFor(() -> fragment.getDisplayedNetworks().size() == 1, 10000));
        // row 0 is the header of the only group
        ((ExpandableListView) fragment.getView().findViewById(android.R.id.list)).performItemClick(null, 1, 0);
        final ConnectionManager engine = ConnectionManager.getInstance(app);
        assertTrue("no connection started", AppState.waitFor(() -> engine.getConnectingNetwork() != null, 10000));

        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("Hotspot".getBytes(StandardCharsets.UTF_8))
                .setBssid("00:11:22:33:44:55").setNetworkId(1).setRssi(-50).build());
        for (NetworkInfo.DetailedState state : new NetworkInfo.DetailedState[] { NetworkInfo.DetailedState.CONNECTING,
                NetworkInfo.DetailedState.CONNECTED }) {
            NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                    state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
                    .putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** The message of the dialog the networks screen shows. */
    private static String shownMessage() throws Exception {
        assertTrue("no message shown", AppState.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    @Config(application = GisApp.class)
    public void wrongPasswordShowsTheAppsMessageForIt() throws Exception {
        tapHotspot("GIS", "guess");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auth_error_non_aca), shownMessage());
        assertEquals(1, portal.getLoginAttempts());
    }

    @Test
    @Config(application = HttpLoginApp.class)
    public void gatewayWithAPlainHttpLoginShowsTheInsecureLoginMessage() throws Exception {
        tapHotspot("GIS", "secret");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.err_insecure_login), shownMessage());
        assertEquals(0, portal.getLoginAttempts());
    }

    /**
     * The captcha browser the networks screen opens shows the gateway's captcha; the user solves
     * it there (as the page posts it), and the engine's login completes.
     */
    private static void captchaLogin(String method) throws Exception {
        final NetworksActivity activity = tapHotspot(method, "secret");
        final Intent[] shown = new Intent[1];
        assertTrue("no captcha shown", AppState.waitFor(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(CaptchaBrowserActivity.class.getName())) {
                shown[0] = next;
            }
            return shown[0] != null;
        }, 20000));
        CaptchaBrowserActivity browser = Robolectric.buildActivity(CaptchaBrowserActivity.class, shown[0]).setup().get();
        String page = shadowOf((WebView) browser.findViewById(R.id.browser_webview)).getLastLoadedUrl();
        assertNotNull(page);

        Matcher sum = Pattern.compile("How much is (\\d+) plus (\\d+)").matcher(request(page, null));
        assertTrue(sum.find());
        request(page + "/solve", "answer=" + (Integer.parseInt(sum.group(1)) + Integer.parseInt(sum.group(2))));

        final ConnectionManager engine = ConnectionManager.getInstance(activity);
        assertTrue("not connected", AppState.waitFor(engine::isWifiConnected, 20000));
        assertTrue(portal.isLoggedIn());
        assertTrue("captcha page left open", AppState.waitFor(browser::isFinishing, 5000));
    }

    /** GET, or POST of a form, of a page, as the user's browser sends it. */
    private static String request(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    @Config(application = GcApp.class)
    public void gcCaptchaIsShownAndTheLoginCompletesAfterIt() throws Exception {
        captchaLogin("GC");
    }

    @Test
    @Config(application = CgApp.class)
    public void cgCaptchaIsShownAndTheLoginCompletesAfterIt() throws Exception {
        captchaLogin("CG");
    }
}
