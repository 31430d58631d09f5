package com.sollevel.auth.fhis2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.DirectoryManager;

import com.sollevel.auth.LoginRequest;
import com.sollevel.events.OMAuthenticatorEvent;

import de.telekom.gca.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CaptivePortal;

/**
 * FHIS2 login through FHIS2Authenticator with the plain request the connection manager hands
 * over: the probe web view (FHIS2ProbeActivity, its browser engine stood in by PortalBrowser)
 * scans the portal page of the captive portal stand-in, ticks the terms and presses the button,
 * and the am-I-on test that follows finds the probe let through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PortalBrowser.class)
public class FHIS2AuthenticatorTest {

    private CaptivePortal portal;
    private FHIS2Authenticator authenticator;
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private final EventSubscriber<OMAuthenticatorEvent> listener = new EventSubscriber<OMAuthenticatorEvent>() {
        @Override
        public void onEvent(OMAuthenticatorEvent event) {
            results.add(event.getAuthNotification().getResponseCode());
        }
    };

    @After
    public void tearDown() {
        EventBus.getInstance().unsubscribe(listener);
        authenticator.uninitialize();
        portal.stop();
    }

    @Test
    public void probeAcceptsTheTermsAndGetsThrough() throws Exception {
        Field instance = DirectoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        String online = app.getString(R.string.response_sub_string);
        portal = new CaptivePortal(CaptivePortal.Protocol.TERMS, "", "", online);
        portal.start();
        FileOutputStream engine = new FileOutputStream(new File(app.getDir("Profile", Context.MODE_PRIVATE), "Engine.xml"));
        engine.write(("<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\"" + portal.probeUrl()
                + "\" ResponseSubstring=\"" + online + "\"/></UrlList></AmIOn></Connectivity></Engine>").getBytes(StandardCharsets.UTF_8));
        engine.close();
        EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, listener);
        authenticator = new FHIS2Authenticator(app);
        authenticator.initialize();

        authenticator.login(new LoginRequest());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FHIS2ProbeActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(FHIS2ProbeActivity.class, started).setup();
        Integer code = null;
        for (int i = 0; i < 300 && code == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            code = results.poll(100, TimeUnit.MILLISECONDS);
        }
        assertEquals(Integer.valueOf(17050), code);
        assertTrue(portal.isLoggedIn());
        assertEquals(1, portal.getLoginAttempts());
    }
}
