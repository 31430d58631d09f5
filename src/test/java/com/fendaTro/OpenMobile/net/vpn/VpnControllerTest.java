package com.fendaTro.OpenMobile.net.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.policy.ProfileFolder;

import de.blinkt.openvpn.core.OpenVPNService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AppState;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VpnControllerTest {
    private static final String VPN_CONFIG = "<VpnConfig featureEnabled=\"true\" allowConnectLevelModify=\"true\" domain=\"corp.example\">"
            + "<Gateway host=\"gw1.vpn.example\" displayText=\"One\" country=\"DE\"/>"
            + "<Gateway host=\"gw2.vpn.example\" displayText=\"Two\" country=\"FR\" default=\"true\"/>"
            + "<CertificateAuthority>CA</CertificateAuthority><Certificate>CERT</Certificate><PrivateKey>KEY</PrivateKey>"
            + "</VpnConfig>";

    @Test
    public void startReachesConnectedAndStopReachesDisconnected() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.reset();
        ProfileFolder.write(app, "Profile", "Profile.xml", "<Profile id=\"77\"><AccountID>99</AccountID></Profile>");
        ProfileFolder.write(app, "Profile", "VpnConfig.xml", VPN_CONFIG);
        // the system side: the engine's service, as binding and starting reach it
        OpenVPNService service = Robolectric.setupService(OpenVPNService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class),
                service.onBind(null));

        VpnController controller = VpnController.getInstance();
        assertTrue(controller.initialize(app));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.launchVpn());
        // the start carries the profile (binding also shows up as a started service)
        Intent start;
        do {
            start = shadowOf(app).getNextStartedService();
        } while (!start.hasExtra(OpenVPNService.EXTRA_PROFILE_UUID));
        service.onStartCommand(start, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(controller.isVpnConnected());
        assertEquals("CONNECTED", controller.getDetailStatus());
        // no gateway picked: the default one
        assertTrue(de.blinkt.openvpn.core.ProfileManager.getInstance(app)
                .getProfileByName(OpenVpnController.PROFILE_NAME).getConfig().contains("remote gw2.vpn.example 1194 udp"));

        controller.disconnectVpn();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isVpnConnected());
        assertEquals("DISCONNECTED", controller.getDetailStatus());
    }
}
