package com.sollevel.auth.prp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.DirectoryManager;

import com.sollevel.auth.fhis2.ConfigGroup;
import com.sollevel.auth.fhis2.FHISConfig;
import com.sollevel.auth.fhis2.PortalBrowser;
import com.sollevel.events.OMAuthenticatorEvent;

import de.telekom.gca.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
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
 * PRP login through PRP1Authenticator against the captive portal stand-in: the login web view
 * (PRP1LoginActivity, its browser engine stood in by PortalBrowser) opens the directory's am-I-on
 * URL, is sent to the portal's form, and the network's PRP configuration fills and submits it. The
 * account is let through to the probe, whose text ends the login with 17050; for a wrong account the
 * portal's failure page has no action left, which fails with 28001.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = PortalBrowser.class)
public class PRP1AuthenticatorTest {

    private Application app;
    private CaptivePortal portal;
    private PRP1Authenticator authenticator;
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private final EventSubscriber<OMAuthenticatorEvent> listener = new EventSubscriber<OMAuthenticatorEvent>() {
        @Override
        public void onEvent(OMAuthenticatorEvent event) {
            results.add(event.getAuthNotification().getResponseCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        Field instance = DirectoryManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        app = RuntimeEnvironment.getApplication();
        String online = app.getString(R.string.response_sub_string);
        portal = new CaptivePortal(CaptivePortal.Protocol.FORM, "prpuser", "prppass", online);
        portal.start();
        FileOutputStream engine = new FileOutputStream(new File(app.getDir("Profile", Context.MODE_PRIVATE), "Engine.xml"));
        engine.write(("<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\"" + portal.probeUrl()
                + "\" ResponseSubstring=\"" + online + "\"/></UrlList></AmIOn></Connectivity></Engine>").getBytes(StandardCharsets.UTF_8));
        engine.close();
        EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, listener);
        authenticator = new PRP1Authenticator(app);
        authenticator.initialize();
    }

    @After
    public void tearDown() {
        EventBus.getInstance().unsubscribe(listener);
        authenticator.uninitialize();
        portal.stop();
    }

    private int login(String password) throws Exception {
        ConfigGroup group = new ConfigGroup("PrpNet");
        group.configs.add(FHISConfig.parseJson(1, "[{\"actions\": [{\"pg\": 1, \"pgActions\": ["
                + "{\"action\": " + JSONObject.quote("$('[name=\"username\"]').val(\"prpuser\");") + "}, "
                + "{\"action\": " + JSONObject.quote("$('[name=\"password\"]').val(\"" + password + "\");") + "}, "
                + "{\"action\": \"$('form').submit();\"}]}]}]", FHISConfig.ConfigSource.PRP));
        authenticator.login(group);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PRP1LoginActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(PRP1LoginActivity.class, started).setup();
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Integer code = results.poll(100, TimeUnit.MILLISECONDS);
            if (code != null) {
                return code;
            }
        }
        throw new AssertionError("no PRP result");
    }

    @Test
    public void accountLetThroughToTheProbe() throws Exception {
        assertEquals(17050, login("prppass"));
        assertTrue(portal.isLoggedIn());
    }

    @Test
    public void wrongAccountEndsOnTheFailurePage() throws Exception {
        assertEquals(28001, login("guess"));
        assertFalse(portal.isLoggedIn());
        assertEquals(1, portal.getLoginAttempts());
    }
}
