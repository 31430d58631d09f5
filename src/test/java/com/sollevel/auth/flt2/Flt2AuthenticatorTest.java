package com.sollevel.auth.flt2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import app.core.accumulator.Accumulator;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.AmIOnEntry;

import com.renberen.captcha.CaptchaActivity;
import com.sollevel.auth.LoginRequest;
import com.sollevel.events.OMAuthenticatorEvent;

import de.telekom.gca.R;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CaptivePortal;

/**
 * FLT2 login through Flt2Authenticator against the captive portal stand-in: the lookup finds the
 * gateway session in the GIS login URL, the captcha screen is started through the app's receiver
 * and answered, and a solved captcha authenticates the session; wrong answers until the screen
 * gives up end the login with 26006 without touching the gateway.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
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

    /** Logs in and gives the captcha screen that the app's receiver starts the answers in turn. */
    private int loginAnsweringCaptcha(boolean right, int times) throws Exception {
        ArrayList<AmIOnEntry> amIOn = new ArrayList<>();
        amIOn.add(new AmIOnEntry(portal.probeUrl(), online, null));
        authenticator.login(new LoginRequest(amIOn));
        Intent launch = null;
        for (int i = 0; i < 300 && launch == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            launch = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull("captcha not launched", launch);
        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, launch).setup().get();
        for (int i = 0; i < times; i++) {
            // the sum as the screen tells it, e.g. "7 minus 3"
            String[] sum = captcha.findViewById(R.id.imageView1).getContentDescription().toString().split(" ");
            int value = Integer.parseInt(sum[0]) + (sum[1].equals("plus") ? 1 : -1) * Integer.parseInt(sum[2]);
            ((EditText) captcha.findViewById(R.id.inputTextView1)).setText(String.valueOf(right ? value : value + 1));
            captcha.findViewById(R.id.buttonDone).performClick();
        }
        assertTrue(captcha.isFinishing());
        Integer code = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no FLT2 result", code);
        return code;
    }

    @Test
    public void solvedCaptchaAuthenticatesTheSession() throws Exception {
        assertEquals(17050, loginAnsweringCaptcha(true, 1));
        assertTrue(portal.isLoggedIn());
    }

    @Test
    public void wrongAnswersUntilTheScreenGivesUpEndTheLogin() throws Exception {
        assertEquals(26006, loginAnsweringCaptcha(false, 4));
        assertFalse(portal.isLoggedIn());
        assertEquals(0, portal.getLoginAttempts());
    }
}
