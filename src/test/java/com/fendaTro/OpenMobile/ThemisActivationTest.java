package com.fendaTro.OpenMobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import app.policy.ActivationState;
import app.themis.ThemisStatusTest;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;

import java.io.IOException;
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
            ThemisStatusTest.abroadWithThemis(this, themis);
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
        ActivationTest.activate(app);

        assertTrue("no key exchanged", AppState.waitFor(() -> ActivationState.getInstance(app).getThemisKey() != null, 30000));
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        assertTrue("no status request", AppState.waitFor(() -> themis.getStatusRequests() == 1, 10000));
    }
}
