package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.TextView;

import app.device.Logger2;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.policy.ProfileFolder;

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
 * The debug screen: its info shows the state of the activation, the profile and the user's
 * settings; the log level picked in its dialog is the one the logger uses and the one the profile
 * keeps for the next start.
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

    @Test
    public void debugInfoShowsTheState() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProfileFolder.write(context, "Profile", "Profile.xml", "<Profile id=\"77\"><AccountID>99</AccountID><Version>5</Version></Profile>");
        DirectoryManager.getInstance(context).loadConfig(false, false);
        ActivationState.getInstance(context).setActivatedState(2);
        ActiveProfileManager.getInstance(context).setCredentials("", "alice", "example.net", true);

        String info = ((TextView) Robolectric.setupActivity(DebugActivity.class).findViewById(R.id.info)).getText().toString();
        assertTrue(info, info.contains("activated: ACTIVATED_COMPLETE"));
        assertTrue(info, info.contains("version: 5"));
        assertTrue(info, info.contains("user: alice domain: example.net"));
    }
}
