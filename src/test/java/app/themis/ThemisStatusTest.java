package app.themis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActivationState;

import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.Ui.ThemisDebugActivity;
import com.sollevel.events.OMThemisProbeEvent;
import com.sollevel.events.OMThemisProbeEvent.ProbeCompletionType;

import de.telekom.gca.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;
import standin.ThemisServer;

/**
 * Themis in the running app: an activated device abroad, online on roaming mobile data, exchanges
 * its key with the Themis stand-in as the app starts; a scan is looked up with the stand-in, the
 * open access point it asks to probe is probed, and the Themis debug screen shows each scanned
 * network's status, unknown for the one the stand-in does not know.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThemisStatusTest.ThemisApp.class)
public class ThemisStatusTest {
    static final ThemisServer themis = new ThemisServer();

    /** The activated app, its service configuration naming the Themis stand-in. */
    public static class ThemisApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                // the singletons an earlier test left go first: the settings below are this app's
                forget();
                themis.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            themis.addAp("Cafe");
            themis.addAp("Office");
            abroadWithThemis(this, themis);
            ActivationState.getInstance(this).setFirstLaunchDone();
            ActivationState.getInstance(this).setActivatedState(2);
            super.onCreate();
        }
    }

    /** Names the Themis stand-in in the service configuration; the device is on roaming mobile data. */
    public static void abroadWithThemis(Context context, ThemisServer themis) {
        AppState.setServiceUrl(context, "kronos_key_exchanges_url", themis.baseUrl() + "/themis/keyexchange");
        AppState.setServiceUrl(context, "kronos_rest_ap_url", themis.baseUrl() + "/themis/apquery");
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        mobile.setRoaming(true);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    @AfterClass
    public static void stop() {
        themis.stop();
    }

    private static String row(ListView list, String ssid) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String text = ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
            if (text.contains("SSID : " + ssid + "\n")) {
                return text;
            }
        }
        return null;
    }

    @Test
    public void aScanIsLookedUpProbedAndShownOnTheDebugScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue("no key exchanged", AppState.waitFor(() -> ActivationState.getInstance(app).getThemisKey() != null, 20000));
        ThemisKeyPair key = ActivationState.getInstance(app).getThemisKey();
        assertEquals(themis.keyFor(key.get_uuid()), key.get_key());
        List<ProbeCompletionType> probe = new CopyOnWriteArrayList<>();
        EventBus.getInstance().subscribe(OMThemisProbeEvent.class, new EventSubscriber<OMThemisProbeEvent>() {
            @Override
            public void onEvent(OMThemisProbeEvent event) {
                probe.add(event.getCompletionType());
            }
        });

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:02", "[ESS]", -60, 5180),
                ShadowScanResult.newInstance("Office", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -55, 2437),
                ShadowScanResult.newInstance("Corner", "00:00:00:00:00:04", "[ESS]", -70, 2462)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue("no status request", AppState.waitFor(() -> themis.getStatusRequests() == 1, 10000));

        ThemisDebugActivity screen = Robolectric.setupActivity(ThemisDebugActivity.class);
        ListView list = screen.findViewById(R.id.themis_networks_list);
        assertTrue("no answer shown", AppState.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return row(list, "Cafe").contains("Status : ResponseAvailable");
        }, 10000));
        assertTrue(row(list, "Cafe"), row(list, "Cafe").contains("Source : REST"));
        assertTrue(row(list, "Office"), row(list, "Office").contains("Status : ResponseAvailable"));
        assertTrue(row(list, "Corner"), row(list, "Corner").contains("Status : Unknown"));

        // the open access point is probed once the connection has been idle for the probe delay
        for (int i = 0; i < 20 && probe.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            AppState.waitFor(() -> !probe.isEmpty(), 200);
        }
        assertEquals(Arrays.asList(ProbeCompletionType.STARTED), new ArrayList<>(probe));
        // the device joins it; the profile names no am-I-on URL, so the test of access fails
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("Cafe".getBytes(StandardCharsets.UTF_8))
                .setBssid("00:00:00:00:00:01").setNetworkId(1).setRssi(-50).build());
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_BSSID, "00:00:00:00:00:01")
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        assertTrue(probe.toString(), AppState.waitFor(() -> probe.size() == 3, 20000));
        assertEquals(Arrays.asList(ProbeCompletionType.STARTED, ProbeCompletionType.ASSOCIATED, ProbeCompletionType.FAILED),
                new ArrayList<>(probe));
    }
}
