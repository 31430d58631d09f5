package com.sollevel.auth.gis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.core.accumulator.Accumulator;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.AmIOnEntry;

import com.sollevel.auth.LoginRequest;
import com.sollevel.events.OMAuthenticatorEvent;

import java.util.ArrayList;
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

import standin.CaptivePortal;

/**
 * GIS login through GisAuthenticator against the captive portal stand-in: the probe of the
 * directory's am-I-on entry leads to the portal's WISPr page, the account is posted to its login
 * URL and the gateway's reply decides; logoff uses the reply's logoff URL.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GisAuthenticatorTest {

    private static final String online = "ONLINE-OK";

    private CaptivePortal portal;
    private GisAuthenticator authenticator;
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private final EventSubscriber<OMAuthenticatorEvent> listener = new EventSubscriber<OMAuthenticatorEvent>() {
        @Override
        public void onEvent(OMAuthenticatorEvent event) {
            results.add(event.getAuthNotification().getResponseCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        portal = new CaptivePortal(CaptivePortal.Protocol.GIS, "bob@example.net", "s3cret", online);
        portal.start();
        EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, listener);
        authenticator = new GisAuthenticator(RuntimeEnvironment.getApplication());
        authenticator.setAccumulator(new Accumulator("ConnectionFlow"));
        authenticator.initialize();
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unsubscribe(listener);
        authenticator.uninitialize();
        portal.stop();
    }

    private int login(String password) throws Exception {
        ArrayList<AmIOnEntry> amIOn = new ArrayList<>();
        amIOn.add(new AmIOnEntry(portal.probeUrl(), online, null));
        authenticator.setUserCreds("bob@example.net", password, false);
        authenticator.login(new LoginRequest(amIOn));
        Integer code = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no GIS result", code);
        return code;
    }

    @Test
    public void accountAcceptedByGatewayThenLogoff() throws Exception {
        assertEquals(17050, login("s3cret"));
        assertTrue(portal.isLoggedIn());

        authenticator.logoff("bob@example.net");
        for (int i = 0; i < 100 && portal.isLoggedIn(); i++) {
            Thread.sleep(100);
        }
        assertFalse(portal.isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        assertEquals(17100, login("guess"));
        assertFalse(portal.isLoggedIn());
        assertEquals(1, portal.getLoginAttempts());
    }
}
