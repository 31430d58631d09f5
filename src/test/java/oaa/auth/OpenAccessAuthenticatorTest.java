package oaa.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.core.database.ProfileDatabase;
import app.core.oaa.store.OaaPreferences;
import app.core.oaa.store.SessionRecordManager;
import app.policy.ActiveProfileManager;
import app.wifi.manager.WifiNetwork;

import com.cytaren.aca.AcaDynamicPasswordJni;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.CaptivePortal;

/**
 * Open access login through OpenAccessAuthenticator against the stand-in's OAA service, whose
 * address is the app's service setting: the user's NAI and password are posted; an accepted
 * session starts (its start time is kept for the stop record), a rejected one leaves nothing.
 * The dynamic password library is native and not on this host: its loading is skipped (the
 * account here has a static password).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = OpenAccessAuthenticatorTest.NoNativeDynamicPassword.class, instrumentedPackages = "com.cytaren.aca")
public class OpenAccessAuthenticatorTest {

    @Implements(AcaDynamicPasswordJni.class)
    public static class NoNativeDynamicPassword {
        @Implementation
        protected static void __staticInitializer__() {
        }
    }

    private CaptivePortal server;

    @Before
    public void setUp() throws Exception {
        for (String singleton : new String[] { "app.policy.DirectoryManager", "app.policy.ActiveProfileManager",
                "app.core.database.ProfileDatabase", "com.sollevel.cnc.config.ServiceConfigManager",
                "connection.ConnectionManager", "oaa.auth.OpenAccessAuthenticator", "oaa.auth.SessionStopRequestHandler" }) {
            Field instance = Class.forName(singleton).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        server = new CaptivePortal(CaptivePortal.Protocol.FORM, "carol@example.net", "pw1", "ONLINE-OK");
        server.start();
    }

    private static void writeProfileFile(Context context, String name, String content) throws Exception {
        FileOutputStream out = new FileOutputStream(new File(context.getDir("Profile", Context.MODE_PRIVATE), name));
        out.write(content.getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void rejectedAccountStartsNoSessionAcceptedOneDoes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        writeProfileFile(context, "Engine.xml", "<Engine><NetworkDirectory><Directory><DirectoryID>5</DirectoryID>"
                + "<DirectoryFileName>dir5.xml</DirectoryFileName><Account AuthFormat=\"%u@%d\"></Account>"
                + "</Directory></NetworkDirectory></Engine>");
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
