package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActivationState;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.sollevel.aca.OMAcaEmailAddressProvidedEvent;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The account migration's e-mail step refuses a malformed address before anything is sent, and
 * hands a well-formed one on to the migration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class AcaEmailAddressInputActivityTest {

    private App app;
    private final List<String> sent = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        ActivationState.getInstance(app).setFirstLaunchDone();
        EventBus.getInstance().subscribe(OMAcaEmailAddressProvidedEvent.class, new EventSubscriber<OMAcaEmailAddressProvidedEvent>() {
            @Override
            public void onEvent(OMAcaEmailAddressProvidedEvent event) {
                sent.add(event.getEmailAddress());
            }
        });
    }

    private String verify(AcaEmailAddressInputActivity activity, String address) {
        ((EditText) activity.findViewById(R.id.aca_emailid_edit)).setText(address);
        ((Button) activity.findViewById(R.id.btn_verify)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag("OM.DialogHelper");
        return alert == null ? null : alert.getArguments().getString("message");
    }

    @Test
    public void aMalformedAddressIsRefused() {
        AcaEmailAddressInputActivity activity = Robolectric.buildActivity(AcaEmailAddressInputActivity.class).setup().get();

        assertEquals(activity.getString(R.string.aca_invalid_email), verify(activity, "alice.example.net"));
        assertEquals(activity.getString(R.string.aca_invalid_email), verify(activity, "alice@example"));
        assertTrue(sent.isEmpty());

        // a well-formed address is handed on to the migration
        verify(activity, "alice@example.net");
        assertEquals(Arrays.asList("alice@example.net"), sent);
    }
}
