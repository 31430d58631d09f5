package com.fendaTro.OpenMobile.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import app.core.events.AppLaunchEvent;
import app.core.events.EventBus2;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.FreshApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;
import com.sollevel.cnc.config.ServiceConfigManager;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

import standin.AppState;
import standin.CncServer;
import standin.PushServer;

/**
 * Push registration on a device with Play services: the push URL comes with the CNC service
 * configuration after the start's registration, and the next network change sends the
 * registration to the push server it names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = GcmRegistrationManagerTest.PushApp.class, shadows = GcmRegistrationManagerTest.ShadowPlayServices.class,
        instrumentedPackages = "com.google.android.gms.common")
public class GcmRegistrationManagerTest {
    static final CncServer cnc = new CncServer();
    static final PushServer push = new PushServer();

    /**
     * The device has Google Play services.
     */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * App on a device whose installed profile names the CNC stand-in.
     */
    public static class PushApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                cnc.start();
                push.start();
                ProfileFolder.write(this, "Profile", "Profile.xml",
                        "<Profile id=\"acme\"><AccountID>42</AccountID><Version>1</Version></Profile>");
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>"
                        + cnc.helloUrl() + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @AfterClass
    public static void stop() {
        cnc.stop();
        push.stop();
    }

    @Test
    public void registrationReachesThePushServerOfTheServiceConfiguration() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(context).setActivatedState(2);
        cnc.queueJob("job-1", "service-config", Collections.singletonMap("url.pushRegistration", push.registerUrl()));
        // the first launch ends: the app registers for push messages, and its first hello fetches the job
        EventBus2.getInstance().dispatchEvent(new AppLaunchEvent(), 4);
        assertTrue(AppState.waitFor(() -> push.registerUrl().equals(ServiceConfigManager.getInstance(context).getPushRegistrationUrl()), 20000));

        // the device moves from mobile data to Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Network wifi = cm.getActiveNetwork();
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(wifi);
        }

        assertTrue("no registration", AppState.waitFor(() -> !push.getRegistrations().isEmpty(), 20000));
        JsonObject registration = push.getRegistrations().get(0);
        assertEquals("acme", registration.get("profileId").getAsString());
        String regId = registration.get("regToken").getAsString();
        assertTrue(AppState.waitFor(() -> regId.equals(ActiveProfileManager.getInstance(context).getRegistrationId()), 5000));
    }
}
