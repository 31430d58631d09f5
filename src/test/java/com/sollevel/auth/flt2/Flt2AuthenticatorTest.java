package com.sollevel.auth.flt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import app.core.accumulator.Accumulator;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.AmIOnEntry;

import com.renberen.captcha.CaptchaActivity;
import com.renberen.captcha.OnCaptchaResultCallback;
import com.sollevel.auth.LoginRequest;
import com.sollevel.auth.flt2.events.CaptchaResultEvent;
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

import standin.CaptivePortal;

/**
 * FLT2 login through Flt2Authenticator against the captive portal stand-in: the lookup finds the
 * gateway session in the GIS login URL, the captcha is shown (here answered on the EventBus as
 * the captcha screen would), and a solved captcha authenticates the session; a failed one ends
 * with 26006 without touching the gateway.
 */
@RunWith(RobolectricTestRunner.class)
public class Flt2AuthenticatorTest {

    private static final String online = "ONLINE-OK";

    private Application app;
    private CaptivePortal portal;
    private Flt2Authenticator authenticator;
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private final EventSubscriber<OMAuthenticatorEvent> listener = new EventSubscriber<OMAuthenticatorEvent>() {
        @Override
        public void onEvent(OMAuthenticatorEvent event) {
            results.add(event.getAuthNotification().getResponseCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the captcha screen as the manifest declares it
        ComponentName captcha = new ComponentName(app, CaptchaActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(captcha);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(captcha,
                new IntentFilter("com.renberen.captcha.action.LAUNCH"));
        portal = new CaptivePortal(CaptivePortal.Protocol.FLT2, "", "", online);
        portal.start();
        EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, listener);
        authenticator = new Flt2Authenticator(app);
        authenticator.setAccumulator(new Accumulator("ConnectionFlow"));
        authenticator.initialize();
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unsubscribe(listener);
        authenticator.uninitialize();
        portal.stop();
    }

    private int loginAnsweringCaptcha(OnCaptchaResultCallback.Result answer) throws Exception {
        ArrayList<AmIOnEntry> amIOn = new ArrayList<>();
        amIOn.add(new AmIOnEntry(portal.probeUrl(), online, null));
        authenticator.login(new LoginRequest(amIOn));
        for (int i = 0; i < 300 && !captchaLaunched(); i++) {
            Thread.sleep(100);
        }
        assertTrue("captcha not launched", captchaLaunched());
        EventBus.getInstance().broadcast(new CaptchaResultEvent(answer));
        Integer code = results.poll(30, TimeUnit.SECONDS);
        assertTrue("no FLT2 result", code != null);
        return code;
    }

    private boolean captchaLaunched() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.renberen.LAUNCH_CAPTCHA".equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void solvedCaptchaAuthenticatesTheSession() throws Exception {
        assertEquals(17050, loginAnsweringCaptcha(OnCaptchaResultCallback.Result.SUCCESS));
        assertTrue(portal.isLoggedIn());
    }

    @Test
    public void failedCaptchaEndsTheLogin() throws Exception {
        assertEquals(26006, loginAnsweringCaptcha(OnCaptchaResultCallback.Result.FAILED));
        assertFalse(portal.isLoggedIn());
        assertEquals(0, portal.getLoginAttempts());
    }
}
