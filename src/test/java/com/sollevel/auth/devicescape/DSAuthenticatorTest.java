package com.sollevel.auth.devicescape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import app.core.accumulator.Accumulator;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.DirectoryManager;
import app.types.TransportType;

import com.devicescape.hotspot.core.Hotspot;
import com.sollevel.auth.LoginRequest;
import com.sollevel.events.OMAuthenticatorEvent;

import connection.NetworkTransportHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CaptivePortal;

/**
 * Devicescape login through DSAuthenticator: the hotspot library stand-in is handed the network
 * with its account and logs in to the captive portal stand-in's login form; its result comes back
 * through DSHelper's broadcasts as an OMAuthenticatorEvent. A wrong account is tried first (the
 * failure path), then the right one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DSAuthenticatorTest {

    private static final String online = "ONLINE-OK";

    private CaptivePortal portal;
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private final EventSubscriber<OMAuthenticatorEvent> listener = new EventSubscriber<OMAuthenticatorEvent>() {
        @Override
        public void onEvent(OMAuthenticatorEvent event) {
            results.add(event.getAuthNotification().getResponseCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        // forget the helpers that a previous test's application made
        reset(DSHelper.class, "instance", null);
        reset(NetworkTransportHelper.class, "instance", null);
        reset(com.cytaren.ds.OMDSHotspot.class, "initialized", false);
        reset(DirectoryManager.class, "instance", null);
        // and the broadcast manager that still delivers to their receivers
        reset(LocalBroadcastManager.class, "mInstance", null);
        portal = new CaptivePortal(CaptivePortal.Protocol.FORM, "dsuser", "dspass", online);
        portal.start();
        EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, listener);
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unsubscribe(listener);
        Hotspot.clearHotspots();
        portal.stop();
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private int awaitResult() throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Integer code = results.poll(100, TimeUnit.MILLISECONDS);
            if (code != null) {
                return code;
            }
        }
        throw new AssertionError("no Devicescape result");
    }

    @Test
    public void wrongAccountFailsThenRightAccountLogsIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the directory's am-I-on entry, which the connectivity check after a failed login probes
        FileOutputStream engine = new FileOutputStream(new File(context.getDir("Profile", Context.MODE_PRIVATE), "Engine.xml"));
        engine.write(("<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\"" + portal.probeUrl()
                + "\" ResponseSubstring=\"" + online + "\"/></UrlList></AmIOn></Connectivity></Engine>").getBytes(StandardCharsets.UTF_8));
        engine.close();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("DsHotspot");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        // the Wi-Fi transport network that the login's DNS set-up reads
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkTransportHelper.getInstance(context).requestNetwork(TransportType.TRANSPORT_NETWORK_WIFI);
        Network network = ShadowNetwork.newInstance(7);
        shadowOf(cm).setLinkProperties(network, new LinkProperties());
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }

        DSAuthenticator authenticator = new DSAuthenticator(context);
        authenticator.setAccumulator(new Accumulator("ConnectionFlow"));
        authenticator.initialize();

        Hotspot.addHotspot("DsHotspot", portal.probeUrl(), online, "dsuser", "wrong");
        authenticator.login(new LoginRequest());
        assertEquals(100, awaitResult());
        assertFalse(portal.isLoggedIn());

        Hotspot.clearHotspots();
        Hotspot.addHotspot("DsHotspot", portal.probeUrl(), online, "dsuser", "dspass");
        authenticator.login(new LoginRequest());
        assertEquals(50, awaitResult());
        assertTrue(portal.isLoggedIn());
        authenticator.uninitialize();
    }
}
