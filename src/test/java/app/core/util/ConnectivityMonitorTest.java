package app.core.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import app.usage.DateUtils;
import app.usage.UsageTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityMonitorTest {

    /**
     * The app started on Robolectric's mobile network; the OS then moves the device to a Wi-Fi
     * network that it validates, and the usage counts from there on as Wi-Fi usage.
     */
    @Test
    public void aWifiNetworkTheOsValidatesIsCountedAsWifiUsage() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowTrafficStats.setTotalTxBytes(1000);
        ShadowTrafficStats.setTotalRxBytes(5000);
        UsageTracker tracker = UsageTracker.getInstance(context);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network wifi = cm.getActiveNetwork();
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(wifi, capabilities);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(wifi, capabilities);
        }
        shadowOf(Looper.getMainLooper()).idle();

        ShadowTrafficStats.setTotalTxBytes(1300);
        ShadowTrafficStats.setTotalRxBytes(5700);
        tracker.updateTrafficStats();
        tracker.writeCounters();

        String today = DateUtils.getCurrentDateString();
        assertEquals(1000, tracker.getNetworkUsage(today, today, "WiFi").getTotalBytes());
        // the 6000 bytes moved before, on the mobile network the app started on
        assertEquals(6000, tracker.getNetworkUsage(today, today, "MDS").getTotalBytes());
    }
}
