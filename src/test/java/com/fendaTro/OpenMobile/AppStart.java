package com.fendaTro.OpenMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.Ui.ActivationActivity;
import com.fendaTro.OpenMobile.Ui.ActivationCodeVerificationActivity;
import com.fendaTro.OpenMobile.Ui.StartActivity;
import com.fendaTro.OpenMobile.Ui.WelcomeActivityEx;

import de.telekom.gca.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import standin.AcaMigrationServer;
import standin.AppState;
import standin.CaptivePortal;
import standin.CncServer;
import standin.CredentialsCheckServer;
import standin.ProvisioningServer;

/**
 * Starts the app as its host does and prints the screen it comes to (README, "Start the app").
 * The host is a device that reaches the provider's servers: their stand-ins are started on
 * 127.0.0.1 and named in the app's settings before App starts. The provider holds the user's
 * account (profile 20000 with its PIN, profile and network directory) and its CNC offers the device
 * its activation. StartActivity is launched, and every screen the app opens is followed until one
 * stays; where that screen waits for the user to activate, the user does so on the screens, as on
 * a device. Run on its own, it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.HostApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class AppStart {

    static final String PROFILE_ID = "20000";
    static final String PIN = "1234";

    static final ProvisioningServer provisioning = new ProvisioningServer();
    static final CncServer cnc = new CncServer();
    /** the network the device is on: no login, the am-I-on probe gets the app's online text */
    static CaptivePortal network;
    static final CredentialsCheckServer credentialsCheck = new CredentialsCheckServer();
    static final AcaMigrationServer acaMigration = new AcaMigrationServer(provisioning);

    /**
     * App on the host: the servers' stand-ins running and named in the settings first, then App
     * started as in a new process (FreshApp).
     */
    public static class HostApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                provisioning.start();
                cnc.start();
                network = new CaptivePortal(CaptivePortal.Protocol.TERMS, "", "", getString(R.string.response_sub_string));
                network.start();
                network.open();
                credentialsCheck.start();
                credentialsCheck.setAccount("user", "secret");
                acaMigration.start();
                acaMigration.addUser("user@example.net", PROFILE_ID);
                provisioning.putFile("Profile.zip", AppState.zip("Profile.xml", "<Profile id=\"" + PROFILE_ID + "\"><AccountID>"
                        + PROFILE_ID + "</AccountID><Name>Provider</Name><Version>1</Version>"
                        + "<TargetBundle><Platform>Android</Platform></TargetBundle></Profile>"));
                provisioning.putFile("Directory.zip", AppState.zip("Engine.xml", "<Engine><NetworkDirectory><Directory>"
                        + "<DirectoryID>1</DirectoryID><DirectoryFileName>Directory1.xml</DirectoryFileName><Media>WiFi</Media>"
                        + "<AutoConnectEligible>Yes</AutoConnectEligible></Directory></NetworkDirectory></Engine>",
                        "Directory1.xml", "<NetworkDirectory id=\"1\" version=\"1\"><WifiEntryPoint ssid=\"ProviderHotspot\">"
                        + "<AuthenticationMethod>GIS</AuthenticationMethod><Security>Open</Security></WifiEntryPoint></NetworkDirectory>"));
                provisioning.addProfile(PROFILE_ID, "profile", "Profile.zip", "directory", "Directory.zip");
                provisioning.setAccount(PROFILE_ID, PIN);
                Map<String, String> activation = new HashMap<String, String>();
                activation.put("url.profileFinder", provisioning.baseUrl() + "/profilefinder");
                activation.put("url.activationLogin", provisioning.baseUrl() + "/login");
                activation.put("url.update", provisioning.baseUrl() + "/update");
                activation.put("url.webWizrdActivation", provisioning.baseUrl() + "/activate");
                cnc.queueJob("activate-1", "device-activate", activation);
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>" + cnc.helloUrl()
                        + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
                ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\""
                        + network.probeUrl() + "\"/></UrlList></AmIOn></Connectivity></Engine>");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            AppState.setServiceUrl(this, "profile_finder_url", provisioning.baseUrl() + "/profilefinder");
            AppState.setServiceUrl(this, "activation_login_url", provisioning.baseUrl() + "/login");
            AppState.setServiceUrl(this, "activation_update_url", provisioning.baseUrl() + "/update");
            AppState.setServiceUrl(this, "activation_confirmation_url", provisioning.baseUrl() + "/confirm");
            AppState.setServiceUrl(this, "dialer_id_url", provisioning.baseUrl() + "/dialerid");
            AppState.setServiceUrl(this, "aca_credential_check_url", credentialsCheck.baseUrl() + "/check");
            AppState.setServiceUrl(this, "aca_migration_url", acaMigration.baseUrl() + "/migrate");
            AppState.setServiceUrl(this, "dynamic_token_validation_url", provisioning.baseUrl() + "/activate");
            // the platform reports a crash of the app (App's own handler hands it on to this one)
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                System.out.println("FATAL EXCEPTION in thread " + thread.getName());
                e.printStackTrace(System.out);
            });
            super.onCreate();
        }
    }

    /**
     * What the user does on a screen that waits for activation; null where there is nothing to do.
     */
    private static String userStep(Activity screen) throws Exception {
        if (screen instanceof WelcomeActivityEx) {
            screen.findViewById(R.id.btn_activateCode).performClick();
            return "taps \"" + screen.getString(R.string.ms_activate_with_code) + "\"";
        }
        if (screen instanceof ActivationCodeVerificationActivity) {
            ((TextView) screen.findViewById(R.id.profileid_activationcode_edit)).setText(PROFILE_ID);
            screen.findViewById(R.id.btnVerifyNow).performClick();
            // the app's notifications show the dialog from their own thread
            AppState.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing(), 10000);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return "enters profile ID " + PROFILE_ID + ", taps \"" + screen.getString(R.string.ms_verify_now) + "\" and \""
                    + screen.getString(R.string.strContinue) + "\"";
        }
        if (screen instanceof ActivationActivity) {
            ((TextView) screen.findViewById(R.id.pin_edit)).setText(PIN);
            screen.findViewById(R.id.btnOk).performClick();
            return "enters the PIN, taps \"OK\"";
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        // the task's screens, the shown one last
        Deque<ActivityController<? extends Activity>> task = new ArrayDeque<ActivityController<? extends Activity>>();
        task.addLast(Robolectric.buildActivity(StartActivity.class).setup());
        StringBuilder route = new StringBuilder("StartActivity");
        long stableSince = System.currentTimeMillis();
        long deadline = stableSince + 120000;
        Activity stepped = null;
        while (System.currentTimeMillis() < deadline && !task.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            Activity screen = task.getLast().get();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                if (type == screen.getClass() && !screen.isFinishing()) {
                    // the screen in front takes the intent
                    task.getLast().newIntent(next);
                    continue;
                }
                // as on a device: the screen that gives way is paused and stopped, and gone once
                // finished; CLEAR_TOP closes the screens from an earlier one of the same kind up
                task.getLast().pause().stop();
                if (screen.isFinishing()) {
                    task.removeLast().destroy();
                }
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    for (ActivityController<? extends Activity> below : new ArrayList<ActivityController<? extends Activity>>(task)) {
                        if (below.get().getClass() == type) {
                            while (task.contains(below)) {
                                task.removeLast().destroy();
                            }
                        }
                    }
                }
                task.addLast(Robolectric.buildActivity(type, next).setup());
                route.append(" -> ").append(type.getSimpleName());
                stableSince = System.currentTimeMillis();
            } else if (screen.isFinishing()) {
                // the screen below comes back
                task.removeLast().pause().stop().destroy();
                if (!task.isEmpty()) {
                    task.getLast().restart().resume();
                    route.append(" -> (back) ").append(task.getLast().get().getClass().getSimpleName());
                }
                stableSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - stableSince > 5000) {
                String step = screen == stepped ? null : userStep(screen);
                if (step == null) {
                    break;
                }
                stepped = screen;
                route.append(" [user ").append(step).append("]");
                stableSince = System.currentTimeMillis();
            }
        }

        System.out.println("Route:  " + route);
        if (task.isEmpty()) {
            System.out.println("Screen: none (the app closed its last screen)");
            return;
        }
        Activity screen = task.getLast().get();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : ScreenText.of(screen)) {
            System.out.println("  " + text.replace("\n", "\n  "));
        }
    }

    @AfterClass
    public static void stop() {
        provisioning.stop();
        cnc.stop();
        network.stop();
        credentialsCheck.stop();
        acaMigration.stop();
    }
}
