package connection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;

import com.fendaTro.OpenMobile.FreshApp;
import com.sollevel.auth.fhis.data.FhisDataStore;
import com.sollevel.events.OMConnectionProgressEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;
import standin.CaptivePortal;

/**
 * The engine logs in to an FHIS directory network as the app joins it: the authenticator gets the
 * network and the engine's am-I-on probes, follows the network's FHIS data on the portal page, and
 * the engine reports the login's success.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = FhisLoginTest.FhisApp.class)
public class FhisLoginTest {
    static CaptivePortal portal;

    /** App whose engine configuration probes the captive portal stand-in. */
    public static class FhisApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                ProfileFolder.resetSingletons();
                Field store = FhisDataStore.class.getDeclaredField("instance");
                store.setAccessible(true);
                store.set(null, null);
                portal = new CaptivePortal(CaptivePortal.Protocol.FHIS, "alice", "wonderland", "ONLINE-OK");
                portal.start();
                ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\""
                        + portal.probeUrl() + "\" ResponseSubstring=\"ONLINE-OK\"/></UrlList></AmIOn></Connectivity></Engine>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        AuthenticatorFactory.closeAuthenticators();
        FhisDataStore.getInstance(RuntimeEnvironment.getApplication()).close();
        portal.stop();
    }

    static void linkState(Context context, NetworkInfo.DetailedState state) {
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("FreeNet".getBytes(StandardCharsets.UTF_8)).setBssid("00:11:22:33:44:55").setNetworkId(1).setRssi(-50).build());
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        context.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The user's account, the directory's FHIS network FreeNet and its FHIS data: accept the
     * portal's terms with the account.
     */
    static void fhisNetwork(Context app) throws Exception {
        ActiveProfileManager.getInstance(app).setCredentials("", "alice", "", true);
        ActiveProfileManager.getInstance(app).setPassword("wonderland");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><WifiEntryPoint ssid=\"FreeNet\">"
                + "<AuthenticationMethod>FHIS</AuthenticationMethod><Security>Open</Security></WifiEntryPoint></NetworkDirectory>")
                .getBytes(StandardCharsets.UTF_8)));
        app.getDatabasePath("fhis.sqlite").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("fhis.sqlite"), null);
        db.execSQL("CREATE TABLE fhis (ssid TEXT PRIMARY KEY, data TEXT)");
        ContentValues row = new ContentValues();
        row.put("ssid", "FreeNet");
        row.put("data", "{\"regexes\": [{\"regex\": \"Free Wi-Fi terms\", \"actionId\": \"accept\"}], \"actions\": {\"accept\":"
                + " {\"type\": \"http\", \"method\": \"get\", \"responseRegex\": \"Welcome\", \"action\": \""
                + portal.baseUrl() + "/fhis/accept?user=alice&pass=wonderland\"}}}");
        db.insert("fhis", null, row);
        db.close();
    }

    @Test
    public void fhisNetworkIsLoggedInToByTheEngine() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        fhisNetwork(app);
        final List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new EventSubscriber<OMConnectionProgressEvent>() {
            @Override
            public void onEvent(OMConnectionProgressEvent event) {
                seen.add(event.getStatus());
            }
        });

        linkState(app, NetworkInfo.DetailedState.CONNECTING);
        linkState(app, NetworkInfo.DetailedState.CONNECTED);
        AppState.waitFor(() -> seen.contains(ConnectionStatus.CONNECTED) || seen.contains(ConnectionStatus.LOGIN_FAILED), 20000);
        assertTrue(portal.isLoggedIn());
        assertTrue(seen.toString(), seen.contains(ConnectionStatus.LOGIN_SUCCESS) && seen.contains(ConnectionStatus.CONNECTED));
    }
}
