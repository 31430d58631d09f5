package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.CheckBoxPreference;

import app.policy.DirectoryManager;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The auto-connect switch of the settings: what the user sets is what the engine reads.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoConnectSettingsActivityTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("deprecation")
    private CheckBoxPreference openSwitch() {
        AutoConnectSettingsActivity activity = Robolectric.setupActivity(AutoConnectSettingsActivity.class);
        return (CheckBoxPreference) activity.getPreferenceManager().findPreference("autoconnect_checkbox");
    }

    @Test
    public void switchIsStoredAndReadByTheEngine() {
        CheckBoxPreference autoConnect = openSwitch();
        assertTrue(autoConnect.isChecked());

        // a tap, as the preference list delivers it
        ReflectionHelpers.callInstanceMethod(autoConnect, "onClick");

        assertFalse(autoConnect.isChecked());
        assertFalse(DirectoryManager.getInstance(context).isAutoConnect());
        // a new screen shows the stored choice
        assertFalse(openSwitch().isChecked());
    }
}
