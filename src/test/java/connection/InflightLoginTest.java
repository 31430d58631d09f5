package connection;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import app.core.events.EventBus;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.FreshApp;
import com.renberen.captcha.CaptchaActivity;
import com.sollevel.events.OMConnectionProgressEvent;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;
import standin.CaptivePortal;

/**
 * An SSID that no directory lists but the profile's in-flight policy does logs in through the
 * service that policy names: FLT2, starting at the policy's captcha request API on the portal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = InflightLoginTest.InflightApp.class)
public class InflightLoginTest {
    static CaptivePortal portal;

    /** App whose profile holds the in-flight policy of the SSID "SkyWiFi". */
    public static class InflightApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                ProfileFolder.resetSingletons();
                portal = new CaptivePortal(CaptivePortal.Protocol.FLT2, "", "", "ONLINE-OK");
                portal.start();
                ProfileFolder.write(this, "Profile", "GlobalCMPolicy.xml", "<CMPolicy><InflightPolicyV2>"
                        + "<StoreInfo ssid=\"SkyWiFi\" priority=\"1\"/><Networks><Network ssid=\"SkyWiFi\"><SupportedServices>"
                        + "<Service>FLT.2</Service></SupportedServices></Network></Networks><AuthServices><Service authMethod=\"FLT.2\">"
                        + "<API category=\"CaptchaURL\"><UrlEntry url=\"" + portal.probeUrl() + "\"/></API></Service></AuthServices>"
                        + "</InflightPolicyV2></CMPolicy>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        AuthenticatorFactory.closeAuthenticators();
        portal.stop();
    }

    private static void linkState(Context context, NetworkInfo.DetailedState state) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("SkyWiFi".getBytes(StandardCharsets.UTF_8)).setBssid("00:11:22:33:44:66").setNetworkId(1).setRssi(-50).build());
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:66"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inflightSsidLogsInThroughTheServiceOfItsPolicy() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        final List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new EventSubscriber<OMConnectionProgressEvent>() {
            @Override
            public void onEvent(OMConnectionProgressEvent event) {
                seen.add(event.getStatus());
            }
        });

        linkState(app, NetworkInfo.DetailedState.CONNECTING);
        linkState(app, NetworkInfo.DetailedState.CONNECTED);
        // the FLT2 gateway asks for a captcha: the user solves the sum the screen tells
        final Intent[] launch = new Intent[1];
        assertTrue("no captcha", AppState.waitFor(() -> (launch[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null || seen.contains(ConnectionStatus.CONNECTED), 20000));
        assertNotNull("connected without a login: " + seen, launch[0]);
        CaptchaActivity captcha = Robolectric.buildActivity(CaptchaActivity.class, launch[0]).setup().get();
        String[] sum = captcha.findViewById(R.id.imageView1).getContentDescription().toString().split(" ");
        int value = Integer.parseInt(sum[0]) + (sum[1].equals("plus") ? 1 : -1) * Integer.parseInt(sum[2]);
        ((EditText) captcha.findViewById(R.id.inputTextView1)).setText(String.valueOf(value));
        captcha.findViewById(R.id.buttonDone).performClick();

        AppState.waitFor(() -> seen.contains(ConnectionStatus.CONNECTED) || seen.contains(ConnectionStatus.LOGIN_FAILED), 20000);
        assertTrue(portal.isLoggedIn());
        assertTrue(seen.toString(), seen.contains(ConnectionStatus.LOGIN_SUCCESS) && seen.contains(ConnectionStatus.CONNECTED));
    }
}
