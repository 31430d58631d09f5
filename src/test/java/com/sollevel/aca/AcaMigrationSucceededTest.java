package com.sollevel.aca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import app.core.activation.ActivationType;
import app.core.events.EventBus;
import app.core.state.ConnectionState;
import app.policy.AcaStateStore;
import app.policy.ActivationState;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.Ui.AcaSucceededActivity;
import com.fendaTro.OpenMobile.Ui.ActivationCodeVerificationActivity;
import com.sollevel.events.OMConnectivityEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.AppState;
import standin.ProvisioningServer;

/**
 * The migration waits for the activation code; the activation with it succeeds with auto-assigned
 * credentials while the code screen is shown: the migration has succeeded and its screen opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AcaMigrationSucceededTest.CodeApp.class)
public class AcaMigrationSucceededTest {
    static final ProvisioningServer server = new ProvisioningServer();

    /**
     * App on a device that is not activated, its migration at the activation code step.
     */
    public static class CodeApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                server.start();
                server.putFile("Profile.zip", AppState.zip("Profile.xml", "<Profile id=\"acme\"><AccountID>42</AccountID>"
                        + "<Version>1</Version><TargetBundle><Platform>Android</Platform></TargetBundle></Profile>"));
                server.putFile("Directory.zip", AppState.zip("Engine.xml", "<Engine><NetworkDirectory><Directory><DirectoryID>5"
                        + "</DirectoryID><DirectoryFileName>dir5.xml</DirectoryFileName></Directory></NetworkDirectory></Engine>",
                        "dir5.xml", "<NetworkDirectory id=\"5\" version=\"3\"></NetworkDirectory>"));
                server.addProfile("acme", "profile", "Profile.zip", "directory", "Directory.zip");
                server.setAccount("acme", "1234");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            AppState.setServiceUrl(this, "profile_finder_url", server.baseUrl() + "/profilefinder");
            AppState.setServiceUrl(this, "activation_login_url", server.baseUrl() + "/login");
            AppState.setServiceUrl(this, "activation_update_url", server.baseUrl() + "/update");
            AppState.setServiceUrl(this, "activation_confirmation_url", server.baseUrl() + "/confirm");
            AppState.setServiceUrl(this, "dialer_id_url", server.baseUrl() + "/dialerid");
            getSharedPreferences("app_state", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
            getSharedPreferences("user_option_pref", Context.MODE_PRIVATE).edit().putBoolean("auto_assigned_credentials", true).commit();
            AcaStateStore.setAcaUIState(this, AcaMigrationManager.AcaUiState.ENTER_ACTIVATION_CODE.ordinal());
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void activationWithTheCodeEndsTheMigration() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.ONLINE, "wifi"));
        assertTrue(AppState.waitFor(() -> ActivationState.getInstance(app).getValidClientId() != null, 20000));
        Robolectric.buildActivity(ActivationCodeVerificationActivity.class).setup();
        shadowOf(app).clearNextStartedActivities();

        ProvisionManager.getInstance(app).doProvision("acme", "1234", "user@example.com", false, null, false,
                ActivationType.PIN_PROFILEID);

        assertTrue("no screen opened", AppState.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 20000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AcaSucceededActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AcaMigrationManager.AcaUiState.SUCCEEDED.ordinal(), AcaStateStore.getAcaUIState(app));
    }
}
