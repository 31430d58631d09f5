package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.room.Room;
import android.content.Intent;
import android.net.NetworkInfo;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;

import com.fendaTro.OpenMobile.FreshApp;
import com.sollevel.auth.fhis.db.FhisDatabase;
import com.sollevel.auth.fhis2.FHIS2ActionActivity;
import com.sollevel.auth.fhis2.PortalBrowser;
import com.sollevel.auth.prp.PRP1LoginActivity;
import com.sollevel.auth.prp.database.AuthDatabase;
import com.sollevel.events.OMConnectionProgressEvent;

import de.telekom.gca.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;
import standin.CaptivePortal;

/**
 * The engine logs in to a PRP and to an FHIS2 directory network with the login script that
 * fhis21.sqlite holds for it: the login web view (its browser engine stood in by PortalBrowser)
 * fills and sends the portal's form with the script's account, and the engine reports the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScriptedLoginTest.ScriptedApp.class, shadows = PortalBrowser.class)
public class ScriptedLoginTest {
    static CaptivePortal portal;

    /** App whose engine configuration probes the captive portal stand-in. */
    public static class ScriptedApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                ProfileFolder.resetSingletons();
                Field database = FhisDatabase.class.getDeclaredField("instance");
                database.setAccessible(true);
                database.set(null, null);
                String online = getString(R.string.response_sub_string);
                portal = new CaptivePortal(CaptivePortal.Protocol.FORM, "guest", "pass1", online);
                portal.start();
                ProfileFolder.write(this, "Profile", "Engine.xml", "<Engine><Connectivity><AmIOn><UrlList><UrlEntry Url=\""
                        + portal.probeUrl() + "\" ResponseSubstring=\"" + online + "\"/></UrlList></AmIOn></Connectivity></Engine>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        AuthenticatorFactory.closeAuthenticators();
        FhisDatabase.getInstance(RuntimeEnvironment.getApplication()).close();
        portal.stop();
    }

    /**
     * The network FreeNet with the given access method logs in with its script; the login
     * activity that the authenticator starts is returned once the engine reports the result.
     */
    private Class<?> login(String method, List<ConnectionStatus> seen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActiveProfileManager.getInstance(app).setCredentials("", "guest", "", true);
        ActiveProfileManager.getInstance(app).setPassword("pass1");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><WifiEntryPoint ssid=\"FreeNet\">"
                + "<AuthenticationMethod>" + method + "</AuthenticationMethod><Security>Open</Security></WifiEntryPoint>"
                + "</NetworkDirectory>").getBytes(StandardCharsets.UTF_8)));
        // the provisioned FHIS2 database, in AuthDatabase's tables: the network's script
        AuthDatabase auth = Room.databaseBuilder(app, AuthDatabase.class, "fhis21.sqlite").build();
        SupportSQLiteDatabase db = auth.getOpenHelper().getWritableDatabase();
        db.execSQL("INSERT INTO prp_data (id, ssid, blob_id) VALUES (1, 'FreeNet', 5)");
        db.execSQL("INSERT INTO prp_config (blob_id, blob_val) VALUES (5, ?)", new Object[] { "[{\"actions\": [{\"pg\": 1, \"pgActions\": ["
                + "{\"action\": " + JSONObject.quote("$('[name=\"username\"]').val(\"guest\");") + "}, "
                + "{\"action\": " + JSONObject.quote("$('[name=\"password\"]').val(\"pass1\");") + "}, "
                + "{\"action\": \"$('form').submit();\"}]}]}]" });
        auth.close();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new EventSubscriber<OMConnectionProgressEvent>() {
            @Override
            public void onEvent(OMConnectionProgressEvent event) {
                seen.add(event.getStatus());
            }
        });

        FhisLoginTest.linkState(app, NetworkInfo.DetailedState.CONNECTING);
        FhisLoginTest.linkState(app, NetworkInfo.DetailedState.CONNECTED);
        Intent[] started = new Intent[1];
        assertTrue("no login web view", AppState.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000));
        Class<? extends Activity> view = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(view, started[0]).setup();
        AppState.waitFor(() -> seen.contains(ConnectionStatus.CONNECTED) || seen.contains(ConnectionStatus.LOGIN_FAILED), 30000);
        return view;
    }

    @Test
    public void prpNetworkLogsInWithItsScript() throws Exception {
        List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        assertEquals(PRP1LoginActivity.class, login("PRP1", seen));
        assertTrue(portal.isLoggedIn());
        assertTrue(seen.toString(), seen.contains(ConnectionStatus.LOGIN_SUCCESS) && seen.contains(ConnectionStatus.CONNECTED));
    }

    @Test
    public void fhis2NetworkLogsInWithItsScript() throws Exception {
        List<ConnectionStatus> seen = new CopyOnWriteArrayList<>();
        assertEquals(FHIS2ActionActivity.class, login("FHIS2", seen));
        assertTrue(portal.isLoggedIn());
        assertTrue(seen.toString(), seen.contains(ConnectionStatus.LOGIN_SUCCESS) && seen.contains(ConnectionStatus.CONNECTED));
    }
}
