package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.support.LegalInfoUtil;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;

import standin.AppState;
import standin.CaptivePortal;
import standin.CncServer;

/**
 * The welcome screen of a device that is not activated: the e-mail route finds the device online
 * through the engine configuration's am-I-on probe and opens the web activation that the CNC's
 * activation job names; on a first launch the privacy policy shows the text the app ships.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WelcomeActivityExTest.OnlineApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class WelcomeActivityExTest {
    static final CncServer cnc = new CncServer();
    static CaptivePortal network;

    /** App on a device online through a network without a login, the CNC offering activation. */
    public static class OnlineApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                cnc.start();
                network = new CaptivePortal(CaptivePortal.Protocol.TERMS, "", "", getString(R.string.response_sub_string));
                network.start();
                network.open();
                cnc.queueJob("activate-1", "device-activate", Collections.singletonMap("url.webWizrdActivation", "http://127.0.0.1:1/activate"));
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>" + cnc.helloUrl()
                        + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
                ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\""
                        + network.probeUrl() + "\"/></UrlList></AmIOn></Connectivity></Engine>");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            getSharedPreferences("app_state", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        cnc.stop();
        if (network != null) {
            network.stop();
        }
    }

    @Test
    public void theEmailRouteOpensTheWebActivation() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        WelcomeActivityEx welcome = Robolectric.buildActivity(WelcomeActivityEx.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        welcome.findViewById(R.id.btn_activateEmail).performClick();

        assertTrue("no screen opened", AppState.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivationBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/activate", next.getStringExtra(ActivationBrowser.ACTIVATION_URL));
    }

    @Test
    @Config(application = FreshApp.class)
    public void thePrivacyPolicyShowsTheShippedText() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        WelcomeActivityEx welcome = Robolectric.buildActivity(WelcomeActivityEx.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        welcome.findViewById(R.id.btn_privacyPolicy).performClick();

        Intent next = shadowOf(app).getNextStartedActivity();
        LegalActivity legal = Robolectric.buildActivity(LegalActivity.class, next).setup().get();
        String shown = shadowOf(legal.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(shown, shown.startsWith("Privacy policy:"));
        assertEquals(shown, LegalInfoUtil.getPrivacyFile());
    }
}
