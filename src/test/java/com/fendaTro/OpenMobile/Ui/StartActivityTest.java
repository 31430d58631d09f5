package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.policy.ActivationState;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.ScreenText;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import standin.AppState;

/**
 * The launch: the start screen shows the splash while the first launch runs and then routes to
 * the networks screen; once the app is provisioned it routes there at once, and the networks
 * screen stays.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class StartActivityTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstLaunchShowsTheSplashThenTheNetworksScreen() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

        assertFalse(start.isFinishing());
        assertTrue("splash not shown", ScreenText.of(start).contains(start.getString(R.string.entity_name)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the first-launch steps start after the splash has shown for 2 s, and run on a worker
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue("start did not route", AppState.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(NetworksActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(ActivationState.getInstance(app).isFirstLaunch());
    }

    @Test
    public void aProvisionedAppOpensTheNetworksScreenAtOnce() {
        ActivationState state = ActivationState.getInstance(app);
        state.setFirstLaunchDone();
        state.setActivatedState(2);

        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(NetworksActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        ActivityController<NetworksActivity> networks = Robolectric.buildActivity(NetworksActivity.class, next).setup();
        assertFalse(networks.get().isFinishing());
        assertNotNull(networks.get().findViewById(R.id.frag_networks));
    }
}
