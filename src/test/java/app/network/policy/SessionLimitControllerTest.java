package app.network.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.core.database.ProfileDatabase;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;

import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.Ui.NotificationReceiver;
import com.fendaTro.OpenMobile.Ui.SessionLimitActivity;

import connection.AuthenticatorFactory;

import de.telekom.gca.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import standin.AppState;
import standin.CaptivePortal;

/**
 * The profile's policy limits Wi-Fi sessions: after a GIS login on a directory network the engine
 * schedules the session alarms for the app's handler, the warning alarm brings up the
 * session-limit screen, and the end of the session takes the alarms away.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionLimitControllerTest.SessionApp.class)
public class SessionLimitControllerTest {
    static CaptivePortal portal;

    /**
     * App on a device whose installed profile limits sessions to 2 h, warning 10 min before, and
     * whose am-I-on probe is the captive portal stand-in's.
     */
    public static class SessionApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                ProfileFolder.resetSingletons();
                portal = new CaptivePortal(CaptivePortal.Protocol.GIS, "alice", "secret", getString(R.string.response_sub_string));
                portal.start();
                ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\""
                        + portal.probeUrl() + "\" ResponseSubstring=\"" + getString(R.string.response_sub_string)
                        + "\"/></UrlList></AmIOn></Connectivity></Engine>");
                ProfileFolder.write(this, "Profile", "CMPolicy.xml", "<CMPolicy><Policy><ActionList>"
                        + "<Method Name=\"WarnSessionTimeout\"><Parameter Name=\"SessionTimeout\">2:00:00</Parameter>"
                        + "<Parameter Name=\"WarnBefore\">0:10:00</Parameter></Method></ActionList></Policy></CMPolicy>");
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

    /**
     * The system reports the Wi-Fi link to "CorpNet" in the given state.
     */
    private static void linkState(Context context, NetworkInfo.DetailedState state) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("CorpNet".getBytes(StandardCharsets.UTF_8)).setBssid("00:11:22:33:44:55").setNetworkId(1).setRssi(-50).build());
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The earliest alarm that goes to the session-limit handler, null while none is set.
     */
    private static ShadowAlarmManager.ScheduledAlarm sessionAlarm(AlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm first = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(NotificationReceiver.class.getName())
                    && (first == null || alarm.triggerAtTime < first.triggerAtTime)) {
                first = alarm;
            }
        }
        return first;
    }

    @Test
    public void gisSessionGetsItsLimitTheWarningShowsTheSessionScreenAndItsEndCancelsIt() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        ActiveProfileManager.getInstance(app).setCredentials("", "alice", "", true);
        ActiveProfileManager.getInstance(app).setPassword("secret");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><WifiEntryPoint ssid=\"CorpNet\">"
                + "<AuthenticationMethod>GIS</AuthenticationMethod><Security>Open</Security></WifiEntryPoint></NetworkDirectory>")
                .getBytes(StandardCharsets.UTF_8)));

        linkState(app, NetworkInfo.DetailedState.CONNECTING);
        linkState(app, NetworkInfo.DetailedState.CONNECTED);
        final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // the engine's thread sets both alarms, then the running flag
        assertTrue("no session alarm", AppState.waitFor(() -> sessionAlarm(alarms) != null
                && SessionLimitController.getInstance(app).isSessionControlRunning(), 20000));
        assertTrue(portal.isLoggedIn());

        ShadowAlarmManager.ScheduledAlarm warning = sessionAlarm(alarms);
        shadowOf(alarms).fireAlarm(warning);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing shown", started);
        assertEquals(SessionLimitActivity.class.getName(), started.getComponent().getClassName());

        // the session ends with the link: the timeout alarm goes
        linkState(app, NetworkInfo.DetailedState.DISCONNECTED);
        assertTrue("timeout alarm kept", AppState.waitFor(() -> sessionAlarm(alarms) == null, 20000));
        assertFalse(SessionLimitController.getInstance(app).isSessionControlRunning());
    }
}
