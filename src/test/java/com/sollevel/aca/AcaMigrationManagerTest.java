package com.sollevel.aca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import app.policy.AcaStateStore;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;
import app.types.CredentialType;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.Ui.AcaDeactivatedActivity;
import com.fendaTro.OpenMobile.Ui.AcaEmailAddressInputActivity;
import com.fendaTro.OpenMobile.Ui.AcaEmailVerificationStartActivity;
import com.fendaTro.OpenMobile.Ui.AcaEmailVerifiedActivity;
import com.fendaTro.OpenMobile.Ui.AcaSucceededActivity;
import com.fendaTro.OpenMobile.Ui.ActivationBrowser;
import com.fendaTro.OpenMobile.Ui.StartActivity;
import com.sollevel.auth.fhis2.PortalBrowser;
import com.sollevel.cnc.CncMediator;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Collections;

import standin.AcaMigrationServer;
import standin.AppState;
import standin.CncServer;
import standin.ProvisioningServer;

/**
 * An activated app whose user entered the credentials is started once the provider's service
 * configuration names the account migration (ACA): the migration starts, the user gives the
 * e-mail address, the service mails the activation link and the app waits for it (e-mail
 * verified); the user opens the link, the activation it brings ends the migration with
 * auto-assigned credentials and its success screen. An address the service does not know gets
 * the app's own message; a user the provider suspends meanwhile gets the deactivated screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AcaMigrationManagerTest.MigratingApp.class, shadows = { ShadowRootDetector.class, PortalBrowser.class },
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class AcaMigrationManagerTest {

    static final ProvisioningServer activation = new ProvisioningServer();
    static final AcaMigrationServer service = new AcaMigrationServer(activation);
    static CncServer cnc;

    /**
     * App on an activated device, the migration service and the activation named in the service
     * configuration.
     */
    public static class MigratingApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                activation.start();
                service.start();
                cnc = new CncServer();
                cnc.start();
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>" + cnc.helloUrl()
                        + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
                activation.putFile("Profile.zip", AppState.zip("Profile.xml", "<Profile id=\"acme\"><AccountID>42</AccountID>"
                        + "<Version>2</Version><TargetBundle><Platform>Android</Platform></TargetBundle></Profile>"));
                activation.addProfile("acme", "profile", "Profile.zip");
                service.addUser("alice@example.net", "acme");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            AppState.setServiceUrl(this, "aca_migration_url", service.baseUrl() + "/aca/{version}");
            AppState.setServiceUrl(this, "dynamic_token_validation_url", activation.baseUrl() + "/activate");
            getSharedPreferences("app_state", Context.MODE_PRIVATE).edit().putBoolean("first_launch", false).commit();
            getSharedPreferences("sdk_state", Context.MODE_PRIVATE).edit().putInt("activated_state", 2).commit();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        service.stop();
        activation.stop();
        cnc.stop();
    }

    /** The next screen the app opens of the given kind, the ones before it passed over. */
    private static <T extends Activity> T nextScreen(App app, Class<T> expected) throws Exception {
        Intent[] next = new Intent[1];
        assertTrue(expected.getSimpleName() + " not opened", AppState.waitFor(() -> {
            next[0] = shadowOf(app).getNextStartedActivity();
            return next[0] != null && expected.getName().equals(next[0].getComponent().getClassName());
        }, 30000));
        return Robolectric.buildActivity(expected, next[0]).setup().get();
    }

    private static AcaEmailAddressInputActivity giveAddress(App app, String address) throws Exception {
        Robolectric.buildActivity(StartActivity.class).setup();
        nextScreen(app, AcaEmailVerificationStartActivity.class).findViewById(R.id.btn_continue).performClick();
        AcaEmailAddressInputActivity input = nextScreen(app, AcaEmailAddressInputActivity.class);
        ((EditText) input.findViewById(R.id.aca_emailid_edit)).setText(address);
        input.findViewById(R.id.btn_verify).performClick();
        return input;
    }

    @Test
    public void theMigrationGoesFromTheEmailToTheMailedLinksActivation() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();

        giveAddress(app, "alice@example.net");
        nextScreen(app, AcaEmailVerifiedActivity.class);
        assertEquals(AcaMigrationManager.AcaUiState.EMAIL_VERIFIED.ordinal(), AcaStateStore.getAcaUIState(app));

        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(service.mailedLink("alice@example.net"))).setClass(app, ActivationBrowser.class);
        Robolectric.buildActivity(ActivationBrowser.class, link).setup();
        nextScreen(app, AcaSucceededActivity.class);
        assertEquals(AcaMigrationManager.AcaUiState.SUCCEEDED.ordinal(), AcaStateStore.getAcaUIState(app));
        assertEquals(CredentialType.AUTO_ASSIGNED, ActiveProfileManager.getInstance(app).getCredType());
    }

    @Test
    public void anAddressTheServiceDoesNotKnowGetsTheAppsMessage() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();

        AcaEmailAddressInputActivity input = giveAddress(app, "bob@elsewhere.example");

        assertTrue(AppState.waitFor(() -> {
            Fragment alert = input.getSupportFragmentManager().findFragmentByTag("OM.DialogHelper");
            return alert != null && input.getString(R.string.aca_email_verification_failed).equals(alert.getArguments().getString("message"));
        }, 20000));
    }

    @Test
    public void aSuspendedUserGetsTheDeactivatedScreen() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(StartActivity.class).setup();
        nextScreen(app, AcaEmailVerificationStartActivity.class);

        cnc.queueJob("suspend-1", "device-suspend", Collections.<String, String>emptyMap());
        CncMediator.getInstance(app).performJobLookUp("user-initiated-update", false);

        nextScreen(app, AcaDeactivatedActivity.class);
        assertEquals(AcaMigrationManager.AcaUiState.DEACTIVATED.ordinal(), AcaStateStore.getAcaUIState(app));
    }
}
