package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;

import app.device.CredentialUtils;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.DirectoryManager;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.App;
import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.Ui.notification.NotificationsManager;
import com.fendaTro.OpenMobile.event.EventActionsManager;

import de.telekom.gca.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppState;
import standin.CredentialsCheckServer;

/**
 * The account screen saves the credentials entered, and refuses a user name that carries its
 * domain where the profile has the domain picked separately; with the profile's credentials check
 * on, the credentials entered are checked by the service and saved once it has accepted them. The
 * agreements that the profile's event actions raise on the change are shown on the screen that
 * stays, one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FreshApp.class)
public class AccountActivityTest {

    private App app;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        ActivationState state = ActivationState.getInstance(app);
        state.setFirstLaunchDone();
        state.setActivatedState(2);
    }

    @Test
    public void enteredCredentialsAreSaved() {
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.EditTextID)).setText("alice");
        ((EditText) activity.findViewById(R.id.EditTextPass)).setText("secret");
        ((Button) activity.findViewById(R.id.btnSave)).performClick();

        ActiveProfileManager profile = ActiveProfileManager.getInstance(app);
        assertEquals("alice", profile.getUserName());
        assertEquals("secret", profile.getPassword());
        assertTrue(CredentialUtils.areCredentialsSet(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aUserNameWithItsDomainIsRefusedWhenTheDomainIsPickedSeparately() throws Exception {
        ProfileFolder.write(app, "Profile", "Accounts.xml",
                "<Accounts><Domain><Value>example.net</Value><Value>example.org</Value></Domain></Accounts>");
        DirectoryManager.getInstance(app).loadConfig(false, false);
        AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.EditTextID)).setText("alice");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("OM.DialogHelper"));

        ((EditText) activity.findViewById(R.id.EditTextID)).setText("alice@example.net");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment alert = activity.getSupportFragmentManager().findFragmentByTag("OM.DialogHelper");
        assertNotNull("no refusal shown", alert);
        assertEquals(activity.getString(R.string.account_invalid_userName_msg), alert.getArguments().getString("message"));
    }

    @Test
    public void theCredentialsCheckAcceptsTheAccountsCredentials() throws Exception {
        CredentialsCheckServer service = new CredentialsCheckServer();
        service.start();
        try {
            service.setAccount("alice", "secret");
            AppState.setServiceUrl(app, "aca_credential_check_url", service.baseUrl() + "/check");
            ProfileFolder.write(app, "Profile", "Engine.xml", "<Engine><CredentialsCheck Enabled=\"Yes\"/></Engine>");
            DirectoryManager.getInstance(app).loadConfig(false, false);
            AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();

            ((EditText) activity.findViewById(R.id.EditTextID)).setText("alice");
            ((EditText) activity.findViewById(R.id.EditTextPass)).setText("secret");
            ((Button) activity.findViewById(R.id.btnSave)).performClick();

            ActiveProfileManager profile = ActiveProfileManager.getInstance(app);
            assertTrue("not checked", AppState.waitFor(() -> "AUTHENTICATED".equals(profile.getAuthCheckResult()), 20000));
            assertEquals("alice", profile.getUserName());
        } finally {
            service.stop();
        }
    }

    private static AlertDialog agreement(String title) throws Exception {
        assertTrue("no agreement " + title, AppState.waitFor(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && title.equals(String.valueOf(shadowOf(dialog).getTitle()));
        }, 10000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void agreementsOfTheAccountChangeShowOnTheScreenThatStays() throws Exception {
        String agreement = "<Agreement titleid=\"%s\"><Label textid=\"text\"/>"
                + "<Button type=\"Accept\" textid=\"ok\" onClickAction=\"DoNothing\"/></Agreement>";
        ProfileFolder.write(app, "Profile", "EventActions.xml", "<CustomEventActions><Events><Event name=\"OnAccountChanged\"><Actions>"
                + "<Action name=\"terms\" synchronous=\"true\"><NotifyAction id=\"Terms\"/></Action>"
                + "<Action name=\"offer\" synchronous=\"true\"><NotifyAction id=\"Offer\"/></Action>"
                + "</Actions></Event></Events></CustomEventActions>");
        ProfileFolder.write(app, "Profile", "Notifications.xml", "<NotificationConfig><Notifications>"
                + "<Notification id=\"Terms\">" + String.format(agreement, "terms") + "</Notification>"
                + "<Notification id=\"Offer\">" + String.format(agreement, "offer") + "</Notification>"
                + "</Notifications></NotificationConfig>");
        ProfileFolder.write(app, "Profile", "NotificationsResources-en-US.xml", "<Resources>"
                + "<Resource ID=\"terms\"><Value>Terms</Value></Resource><Resource ID=\"offer\"><Value>Offer</Value></Resource>"
                + "<Resource ID=\"text\"><Value>Do you agree?</Value></Resource><Resource ID=\"ok\"><Value>OK</Value></Resource>"
                + "</Resources>");
        NotificationsManager.getInstance().reinit();
        EventActionsManager.getInstance().reinit();
        // the account screen over the one it was opened from
        ActivityController<BaseActivity> below = Robolectric.buildActivity(BaseActivity.class);
        below.get().setTheme(R.style.Theme_AppCompat_Light);
        below.setup().pause();
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class).setup();

        ((EditText) account.get().findViewById(R.id.EditTextID)).setText("alice");
        ((EditText) account.get().findViewById(R.id.EditTextPass)).setText("secret");
        ((Button) account.get().findViewById(R.id.btnSave)).performClick();
        // the first agreement asks for a screen while the account screen closes
        AppState.waitFor(() -> NotificationsManager.getInstance().getPendingDialog() != null, 10000);
        AppState.waitFor(() -> false, 300);
        account.pause().stop().destroy();
        below.resume();

        agreement("Terms").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        agreement("Offer").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[Accept, Accept]", app.getSharedPreferences("AgreementsStore", 0).getAll().values().toString());
    }
}
