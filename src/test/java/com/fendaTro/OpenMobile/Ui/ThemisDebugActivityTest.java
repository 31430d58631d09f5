package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import app.network.NetworkCollectionManager;

import de.telekom.gca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The Themis debug screen, opened from the debug screen: it lists the scanned networks with their
 * access points and Themis status, reloads them every five seconds, and five taps clear them.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemisDebugActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void scan(ScanResult... results) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(Arrays.asList(results));
        NetworkCollectionManager.getInstance(context);
        context.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    @Test
    public void listsTheScannedNetworksAndClearsThemOnFiveTaps() {
        scan(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:02", "[ESS]", -60, 5180));

        DebugActivity debug = Robolectric.setupActivity(DebugActivity.class);
        shadowOf(debug).clickMenuItem(R.id.log_check_themis_status);
        Intent opened = shadowOf(debug).getNextStartedActivity();
        assertEquals(ThemisDebugActivity.class.getName(), opened.getComponent().getClassName());
        ThemisDebugActivity screen = Robolectric.buildActivity(ThemisDebugActivity.class, opened).setup().get();

        ListView list = screen.findViewById(R.id.themis_networks_list);
        assertEquals(1, list.getAdapter().getCount());
        String cafe = row(list, 0);
        assertTrue(cafe, cafe.contains("SSID : Cafe"));
        assertTrue(cafe, cafe.contains("00:00:00:00:00:01,") && cafe.contains("00:00:00:00:00:02,"));
        assertTrue(cafe, cafe.contains("Status : Unknown"));

        // a later scan shows on the next reload
        scan(ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Home", "00:00:00:00:00:03", "[WPA2-PSK-CCMP][ESS]", -40, 2437));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, list.getAdapter().getCount());

        for (int i = 0; i < 5; i++) {
            list.performItemClick(null, 0, 0);
        }
        assertEquals("Cleared cached networks...", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, list.getAdapter().getCount());
    }
}
