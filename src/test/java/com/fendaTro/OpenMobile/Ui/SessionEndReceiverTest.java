package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The session limit dialog that is open when the session times out: the session end broadcast
 * that the app sends on the timeout disconnect closes the dialog and its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionEndReceiverTest {

    @Test
    public void sessionEndClosesTheSessionLimitDialog() {
        SessionLimitActivity screen = Robolectric.buildActivity(SessionLimitActivity.class).setup().get();
        assertTrue(screen.dialog.isShowing());

        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("com.fendaTro.OpenMobile.intent.Session"));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(screen.dialog.isShowing());
        assertTrue(screen.isFinishing());
    }
}
