package com.fendaTro.OpenMobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import app.policy.ActivationState;

import com.fendaTro.OpenMobile.Ui.ActivationActivity;
import com.fendaTro.OpenMobile.Ui.StartActivity;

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

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import standin.AppState;
import standin.ThemisServer;

/**
 * Themis after an activation on the screens: a device abroad, online on roaming mobile data, whose
 * service configuration names the Themis stand-in (and no DNS suffix), exchanges its key once it
 * is activated, and the next scan's access points are looked up over REST.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ThemisActivationTest.RoamingApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class ThemisActivationTest {
    static final ThemisServer themis = new ThemisServer();

    /** AppStart's host, abroad on roaming mobile data, its service configuration naming Themis. */
    public static class RoamingApp extends AppStart.HostApp {
        @Override
        public void onCreate() {
            try {
                themis.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            themis.addAp("Cafe");
            AppState.setServiceUrl(this, "kronos_key_exchanges_url", themis.baseUrl() + "/themis/keyexchange");
            AppState.setServiceUrl(this, "kronos_rest_ap_url", themis.baseUrl() + "/themis/apquery");
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
                    TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
            mobile.setRoaming(true);
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            shadowOf(cm).setActiveNetworkInfo(mobile);
            super.onCreate();
        }
    }

    @AfterClass
    public static void stop() {
        AppStart.stop();
        themis.stop();
    }

    @Test
    public void theKeyIsExchangedAfterTheActivationAndTheNextScanLookedUp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ActivationActivity screen = Robolectric.buildActivity(ActivationActivity.class,
                new Intent(app, ActivationActivity.class).putExtra("profile_id", AppStart.PROFILE_ID)).setup().get();
        ((TextView) screen.findViewById(R.id.pin_edit)).setText(AppStart.PIN);
        screen.findViewById(R.id.btnOk).performClick();

        assertTrue("no key exchanged", AppState.waitFor(() -> ActivationState.getInstance(app).getThemisKey() != null, 30000));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue("no status request", AppState.waitFor(() -> themis.getStatusRequests() == 1, 10000));
    }
}
