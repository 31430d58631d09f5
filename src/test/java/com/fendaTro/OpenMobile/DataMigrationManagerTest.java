package com.fendaTro.OpenMobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.policy.ActivationState;
import app.policy.ActiveProfileManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The app is upgraded over an activated older version (client base version 3): its first start
 * moves the data the old version kept, the password and the excluded networks, to where this
 * version reads them, and records the new base version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DataMigrationManagerTest.UpgradedApp.class)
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
}
