package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import app.device.Logger2;
import app.policy.ActiveProfileManager;


import de.telekom.gca.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The debug screen's log level: the level picked in its dialog is the one the logger uses and the
 * one the profile keeps for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {
    private int levelBefore;

    @Before
    public void setUp() throws Exception {
        levelBefore = Logger2.getLogLevel();
    }

    @After
    public void tearDown() {
        Logger2.setLogLevel(levelBefore);
    }

    @Test
    public void pickedLogLevelIsUsedAndKept() {
        Context context = RuntimeEnvironment.getApplication();
        DebugActivity activity = Robolectric.setupActivity(DebugActivity.class);

        shadowOf(activity).clickMenuItem(R.id.log_level);
        // the list reads VERBOSE, DEBUG, INFO, WARN, ERROR
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);

        assertEquals(5, Logger2.getLogLevel());
        assertEquals(5, ActiveProfileManager.getInstance(context).getLogLevel());
    }
}
