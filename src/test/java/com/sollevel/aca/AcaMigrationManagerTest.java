package com.sollevel.aca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.Ui.AcaEmailAddressInputActivity;
import com.fendaTro.OpenMobile.Ui.AcaEmailVerificationStartActivity;
import com.fendaTro.OpenMobile.Ui.StartActivity;
import com.sun.net.httpserver.HttpExchange;

import de.telekom.gca.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.AppState;
import standin.StandInServer;

/**
 * The app is started while the user's account migration waits at its first step: the start
 * screen brings the migration's screen back, the user goes on to give an e-mail address, the
 * migration sends it to the migration service, and the service's answer (e-mail sent) closes the
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AcaMigrationManagerTest.MigratingApp.class)
public class AcaMigrationManagerTest {

    static final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();

    /**
     * The migration service: takes the request and answers that the e-mail was sent.
     */
    static final StandInServer service = new StandInServer() {
        @Override
        protected void handle(HttpExchange exchange) throws IOException {
            requests.add(exchange.getRequestURI().getPath() + " " + body(exchange));
            respond(exchange, 200, "application/json", "{\"status\":\"EMAIL_SENT\"}");
        }
    };

    /**
     * App on an activated device whose migration is at its first step, with the service named in
     * the service configuration.
     */
    public static class MigratingApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                service.start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            AppState.setServiceUrl(this, "aca_migration_url", service.baseUrl() + "/aca/{version}");
            getSharedPreferences("app_state", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
            getSharedPreferences("sdk_state", Context.MODE_PRIVATE).edit().putInt("activated_state", 2).commit();
            getSharedPreferences("aca_state_pref", Context.MODE_PRIVATE).edit()
                    .putInt("aca_ui_state", AcaMigrationManager.AcaUiState.EMAIL_VERIFICATION_START.ordinal()).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private static Intent nextScreen(App app, Class<? extends Activity> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void theMigrationSendsTheUsersAddressToTheService() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class).setup();

        Intent intent = nextScreen(app, AcaEmailVerificationStartActivity.class);
        Activity start = Robolectric.buildActivity(AcaEmailVerificationStartActivity.class, intent).setup().get();
        start.findViewById(R.id.btn_continue).performClick();

        intent = nextScreen(app, AcaEmailAddressInputActivity.class);
        Activity input = Robolectric.buildActivity(AcaEmailAddressInputActivity.class, intent).setup().get();
        ((EditText) input.findViewById(R.id.aca_emailid_edit)).setText("alice@example.net");
        input.findViewById(R.id.btn_verify).performClick();

        String request = requests.poll(20, TimeUnit.SECONDS);
        assertTrue("nothing sent", request != null && request.startsWith("/aca/" + app.getString(R.string.aca_migration_url_version) + " "));
        JSONObject body = new JSONObject(request.substring(request.indexOf(' ') + 1));
        assertEquals("SendEmail", body.getString("request"));
        assertEquals("alice@example.net", body.getString("email"));
        assertTrue("screen not closed", AppState.waitFor(input::isFinishing, 10000));
    }
}
