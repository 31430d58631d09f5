package oaa.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.database.ProfileDatabase;
import app.core.oaa.store.OaaPreferences;
import app.core.oaa.store.SessionRecordManager;
import app.policy.ActiveProfileManager;
import app.wifi.manager.WifiNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CaptivePortal;

/**
 * Open access login through OpenAccessAuthenticator against the stand-in's OAA service, whose
 * address is the app's service setting: the user's NAI and password are posted; an accepted
 * session starts (its start time is kept for the stop record), a rejected one leaves nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenAccessAuthenticatorTest {

    private CaptivePortal server;

    @Before
    public void setUp() throws Exception {
        server = new CaptivePortal(CaptivePortal.Protocol.FORM, "carol@example.net", "pw1", "ONLINE-OK");
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rejectedAccountStartsNoSessionAcceptedOneDoes() {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("service_config_pref", Context.MODE_PRIVATE).edit()
                .putString("oaa_auth_Request_url", server.baseUrl() + "/oaa/auth")
                .putString("oaa_session_stop_url", server.baseUrl() + "/oaa/stop").commit();
        ProfileDatabase.getInstance(context).insert(1, "OaaNet", null, null, "GIS", "Open", null, "5", null, null,
                null, null, null, null, null, null, null, null, null, null, "false", false, null, "true", null, null,
                null, null, null, null);
        WifiNetwork network = new WifiNetwork("OaaNet", "aa:bb:cc:dd:ee:ff", "[ESS]", -50, 2412, "Open");
        network.loadDirectoryRecord(context, true);
        ActiveProfileManager profile = ActiveProfileManager.getInstance(context);
        profile.setCredentials("", "carol", "example.net", true);
        OpenAccessAuthenticator oaa = OpenAccessAuthenticator.getInstance(context);

        profile.setPassword("guess");
        oaa.performAuthRequest(network, "S1rejected");
        assertFalse(server.isLoggedIn());
        assertEquals(-1, SessionRecordManager.getInstance()
                .getStartTime(OaaPreferences.getSessionStartData(context), "S1rejected"));

        profile.setPassword("pw1");
        oaa.performAuthRequest(network, "S2accepted");
        assertTrue(server.isLoggedIn());
        assertTrue(SessionRecordManager.getInstance()
                .getStartTime(OaaPreferences.getSessionStartData(context), "S2accepted") > 0);
        assertEquals(2, server.getLoginAttempts());
    }
}
