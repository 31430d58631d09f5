package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import app.policy.ActivationState;
import app.policy.ActiveProfileManager;

import com.fendaTro.OpenMobile.App;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Activation links (clientx://...) opened on an activated app: a link with good parameters
 * provisions them, a link with a bad parameter shows the parameter error.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {
    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        ActivationState state = ActivationState.getInstance(app);
        state.setFirstLaunchDone();
        state.setActivatedState(2);
    }

    private ActivationActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(app, ActivationActivity.class);
        ActivationActivity activity = Robolectric.buildActivity(ActivationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String shownMessage(ActivationActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("OM.DialogHelper");
        assertNotNull("no dialog shown", dialog);
        return dialog.getArguments().getString("message");
    }

    @Test
    public void goodLinkProvisionsItsCredentialsAndMovesOn() {
        ActivationActivity activity = open("clientx://provision?username=alice&password=secret&domain=example.net&autologin=N");

        ActiveProfileManager profile = ActiveProfileManager.getInstance(app);
        assertEquals("alice", profile.getUserName());
        assertEquals("secret", profile.getPassword());
        assertEquals("example.net", profile.getDomain());
        assertFalse(profile.isAutoconnect());
        // the provisioning result takes the screen on to the start screen
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void badParametersShowTheParameterError() {
        String error = app.getString(R.string.provision_parameters_err_msg);

        assertEquals(error, shownMessage(open("clientx://provision?username=bob&password=secret&autologin=maybe")));
        // an obfuscated password cannot be read: the link takes the same error path
        assertEquals(error, shownMessage(open("clientx://provision?username=bob&password=x1y2&obfuscation=Y&version=2")));
        assertNull(ActiveProfileManager.getInstance(app).getUserName());
    }
}
