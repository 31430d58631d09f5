package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.content.Intent;

import app.policy.EngineConfigParser;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.support.LegalInfoUtil;

import de.telekom.gca.R;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.protocol.HttpContext;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;
import standin.CaptivePortal;
import standin.CncServer;

/**
 * The welcome screen of a device that is not activated: the e-mail route finds the device online
 * through the engine configuration's am-I-on probe (on a fresh install, the one of the profile the
 * app ships) and opens the web activation that the CNC's activation job names; on a first launch
 * the privacy policy shows the text the app ships.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = WelcomeActivityExTest.OnlineApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class WelcomeActivityExTest {
    static final CncServer cnc = new CncServer();
    static CaptivePortal network;

    /** App on a fresh install, nothing installed but the CNC's address, the CNC offering activation. */
    public static class NewApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                cnc.start();
                cnc.queueJob("activate-1", "device-activate", Collections.singletonMap("url.webWizrdActivation", "http://127.0.0.1:1/activate"));
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>" + cnc.helloUrl()
                        + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
                installed();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            getSharedPreferences("app_state", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
            super.onCreate();
        }

        void installed() throws IOException {
        }
    }

    /** App on a device online through a network without a login, named in the engine configuration. */
    public static class OnlineApp extends NewApp {
        @Override
        void installed() throws IOException {
            network = new CaptivePortal(CaptivePortal.Protocol.TERMS, "", "", getString(R.string.response_sub_string));
            network.start();
            network.open();
            ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\""
                    + network.probeUrl() + "\"/></UrlList></AmIOn></Connectivity></Engine>");
        }
    }

    /**
     * The device's network, which reaches hosts other than this machine through a proxy that
     * answers every request with the app's online text and keeps the URLs it was asked for.
     */
    @Implements(DefaultHttpRoutePlanner.class)
    public static class ProxiedNetwork {
        static final List<String> asked = new CopyOnWriteArrayList<>();
        static HttpServer proxy;
        @RealObject
        DefaultHttpRoutePlanner real;

        static void start(String onlineText) throws IOException {
            proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            proxy.createContext("/", exchange -> {
                asked.add(exchange.getRequestURI().toString());
                byte[] body = onlineText.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            proxy.start();
        }

        @Implementation
        protected HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException {
            if (target.getHostName().equals("127.0.0.1")) {
                return reflector(Planner.class, real).determineRoute(target, request, context);
            }
            return new HttpRoute(target, null, new HttpHost("127.0.0.1", proxy.getAddress().getPort()), false);
        }

        @ForType(DefaultHttpRoutePlanner.class)
        interface Planner {
            @Direct
            HttpRoute determineRoute(HttpHost target, HttpRequest request, HttpContext context) throws HttpException;
        }
    }

    @After
    public void tearDown() {
        cnc.stop();
        if (network != null) {
            network.stop();
        }
        if (ProxiedNetwork.proxy != null) {
            ProxiedNetwork.proxy.stop(0);
            ProxiedNetwork.proxy = null;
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
    @Config(application = NewApp.class, shadows = ProxiedNetwork.class, instrumentedPackages = "org.apache.http.impl.conn")
    public void onAFreshInstallTheEmailRouteProbesTheShippedAmIOnUrl() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ProxiedNetwork.start(app.getString(R.string.response_sub_string));
        WelcomeActivityEx welcome = Robolectric.buildActivity(WelcomeActivityEx.class).setup().get();
        shadowOf(app).clearNextStartedActivities();

        welcome.findViewById(R.id.btn_activateEmail).performClick();

        assertTrue("no screen opened", AppState.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        assertEquals(ActivationBrowser.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        EngineConfigParser shipped = new EngineConfigParser();
        shipped.readXML(app.getAssets().open("profile/Engine.xml"));
        assertEquals(Collections.singletonList(shipped.getAmIOnList().get(0).getUrl()), ProxiedNetwork.asked);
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
