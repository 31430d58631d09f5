package com.fendaTro.OpenMobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.Ui.StartActivity;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.time.Duration;

import standin.AppState;
import standin.CncServer;
import standin.ProvisioningServer;

/**
 * Starts the app as its host does and prints the screen it comes to (README, "Start the app").
 * The host is a device that reaches the provider's servers: their stand-ins are started on
 * 127.0.0.1 and named in the app's settings before App starts. StartActivity is launched, and
 * every screen the app opens is followed until one stays. Run on its own, it is not one of the
 * tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppStart.HostApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class AppStart {

    static final ProvisioningServer provisioning = new ProvisioningServer();
    static final CncServer cnc = new CncServer();

    /**
     * App on the host: the servers' stand-ins running and named in the settings first.
     */
    public static class HostApp extends App {
        @Override
        public void onCreate() {
            try {
                provisioning.start();
                cnc.start();
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>" + cnc.helloUrl()
                        + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            AppState.setServiceUrl(this, "profile_finder_url", provisioning.baseUrl() + "/profilefinder");
            AppState.setServiceUrl(this, "activation_login_url", provisioning.baseUrl() + "/login");
            AppState.setServiceUrl(this, "activation_update_url", provisioning.baseUrl() + "/update");
            AppState.setServiceUrl(this, "activation_confirmation_url", provisioning.baseUrl() + "/confirm");
            FreshApp.batteryState(this);
            super.onCreate();
        }
    }

    @Test
    public void start() throws Exception {
        App app = (App) RuntimeEnvironment.getApplication();
        Activity screen = Robolectric.buildActivity(StartActivity.class).setup().get();
        StringBuilder route = new StringBuilder(screen.getClass().getSimpleName());
        long stableSince = System.currentTimeMillis();
        long deadline = stableSince + 60000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
                route.append(" -> ").append(type.getSimpleName());
                stableSince = System.currentTimeMillis();
            } else if (!screen.isFinishing() && System.currentTimeMillis() - stableSince > 5000) {
                break;
            }
        }

        System.out.println("Route:  " + route);
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : ScreenText.of(screen)) {
            System.out.println("  " + text.replace("\n", "\n  "));
        }
    }

    @AfterClass
    public static void stop() {
        provisioning.stop();
        cnc.stop();
    }
}
