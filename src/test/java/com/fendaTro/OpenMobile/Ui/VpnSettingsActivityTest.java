package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.policy.ActivationState;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.connection.ConnectionUtil;
import com.sollevel.events.OMProvisionEvent;

import de.blinkt.openvpn.core.OpenVPNService;
import de.telekom.gca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import standin.AppState;

/**
 * The VPN mode "on the provider's hotspots", picked while the device is on one of them, starts the
 * VPN.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class VpnSettingsActivityTest {

    private App app;

    /**
     * The system reports the Wi-Fi link in the given state, on the provider's hotspot "CorpNet".
     */
    private void linkState(NetworkInfo.DetailedState state) {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder().setSsid("CorpNet".getBytes(StandardCharsets.UTF_8))
                .setBssid("00:11:22:33:44:55").setNetworkId(1).setRssi(-50).build());
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info)
                .putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenOpensWithTheVpnOnBeforeAProfileBringsAVpnConfig() {
        app = (App) RuntimeEnvironment.getApplication();
        ActivationState state = ActivationState.getInstance(app);
        state.setFirstLaunchDone();
        state.setActivatedState(2);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_vpn_enable", true).commit();

        VpnSettingsActivity screen = Robolectric.buildActivity(VpnSettingsActivity.class).setup().get();
        assertTrue(screen.findViewById(R.id.imgbtn_ipass).isEnabled());
    }

    @Test
    public void modeOnTheProviderHotspotsStartsTheVpnOnOne() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        ActivationState state = ActivationState.getInstance(app);
        state.setFirstLaunchDone();
        state.setActivatedState(2);
        ProfileFolder.write(app, "Profile", "VpnConfig.xml", "<VpnConfig featureEnabled=\"true\" allowConnectLevelModify=\"true\">"
                + "<Gateway host=\"gw.vpn.example\" displayText=\"One\" country=\"DE\" default=\"true\"/>"
                + "<CertificateAuthority>CA</CertificateAuthority><Certificate>CERT</Certificate><PrivateKey>KEY</PrivateKey></VpnConfig>");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><WifiEntryPoint ssid=\"CorpNet\">"
                + "<Security>Open</Security></WifiEntryPoint></NetworkDirectory>").getBytes(StandardCharsets.UTF_8)));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_vpn_enable", true).commit();
        // the system side: the engine's service, as binding and starting reach it
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), service.onBind(null));
        // the profile is installed, with its VPN
        EventBus.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        // the device joins the provider's hotspot
        linkState(NetworkInfo.DetailedState.CONNECTING);
        linkState(NetworkInfo.DetailedState.CONNECTED);
        assertTrue("not on the hotspot", AppState.waitFor(ConnectionUtil::isWiFiConnected, 10000));

        VpnSettingsActivity screen = Robolectric.buildActivity(VpnSettingsActivity.class).setup().get();
        screen.findViewById(R.id.imgbtn_ipass).performClick();

        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (start != null && !start.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        assertNotNull("vpn not started", start);
    }
}
