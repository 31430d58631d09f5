package com.fendaTro.OpenMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import app.policy.ActivationState;
import app.policy.ActiveProfileManager;

import com.fendaTro.OpenMobile.Ui.NetworksActivity;
import com.fendaTro.OpenMobile.Ui.StartActivity;
import com.fendaTro.OpenMobile.Ui.WhatsNewActivity;

import de.telekom.gca.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app is upgraded over an activated older version (client base version 3): its first start
 * moves the data the old version kept, the password and the excluded networks, to where this
 * version reads them, and records the new base version; its start shows What's New, once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataMigrationManagerTest.UpgradedApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class DataMigrationManagerTest {

    /**
     * App started on a device that holds the older version's data.
     */
    public static class UpgradedApp extends FreshApp {
        @Override
        public void onCreate() {
            getSharedPreferences("sdk_state", Context.MODE_PRIVATE).edit().putInt("client_base_version", 3)
                    .putInt("activated_state", 2).putString("exclusive_networks", "OldNet").commit();
            getSharedPreferences("app_state", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
            getSharedPreferences("user_option_pref", Context.MODE_PRIVATE).edit().putString("password", "secret").commit();
            super.onCreate();
        }
    }

    @Test
    public void theOldVersionsDataIsMovedOnTheFirstStart() {
        Context context = RuntimeEnvironment.getApplication();

        ActiveProfileManager profile = ActiveProfileManager.getInstance(context);
        assertEquals("secret", profile.getPassword());
        assertNull(profile.getPasswordOld());
        ActivationState state = ActivationState.getInstance(context);
        assertEquals(Arrays.asList("OldNet"), state.retrieveExclusiveNetworksEx());
        assertEquals(12, state.getClientBaseVersion());
    }

    /** The screen the start routes to once the user has accepted the terms again. */
    private static Intent routeOfAStart(App app) throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        assertTrue(standin.AppState.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void whatsNewShowsOnceAfterTheUpgrade() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        ActivationState.getInstance(app).setFirstLaunchDone();

        Intent next = routeOfAStart(app);
        assertEquals(WhatsNewActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(WhatsNewActivity.class, next).setup().get().findViewById(R.id.btn_continue).performClick();
        assertEquals(NetworksActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        assertEquals(NetworksActivity.class.getName(), routeOfAStart(app).getComponent().getClassName());
    }
}
