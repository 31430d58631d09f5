package com.sollevel.auth.fhis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.core.accumulator.Accumulator;
import app.core.events.EventBus;
import app.core.subscriber.EventSubscriber;
import app.device.AmIOnEntry;

import com.sollevel.auth.fhis.data.FhisDataStore;
import com.sollevel.auth.fhis.data.FhisLoginData;
import com.sollevel.events.OMAuthenticatorEvent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CaptivePortal;

/**
 * FHIS login through FHISAuthenticator against the captive portal stand-in: the network's FHIS
 * data (in fhis.sqlite) matches the portal page and names an HTTP action that sends the account;
 * the result reaches the connection manager as an OMAuthenticatorEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FHISAuthenticatorTest {

    private static final String online = "ONLINE-OK";

    private Context context;
    private CaptivePortal portal;
    private FHISAuthenticator authenticator;
    private final BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
    private final EventSubscriber<OMAuthenticatorEvent> listener = new EventSubscriber<OMAuthenticatorEvent>() {
        @Override
        public void onEvent(OMAuthenticatorEvent event) {
            results.add(event.getAuthNotification().getResponseCode());
        }
    };

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // a previous test's application may have made the store
        forgetFhisDataStore();
        portal = new CaptivePortal(CaptivePortal.Protocol.FHIS, "alice", "wonderland", online);
        portal.start();
        EventBus.getInstance().subscribe(OMAuthenticatorEvent.class, listener);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getInstance().unsubscribe(listener);
        if (authenticator != null) {
            authenticator.uninitialize();
        }
        portal.stop();
        FhisDataStore.getInstance(context).close();
        forgetFhisDataStore();
    }

    /**
     * Forgets the FHIS store, which keeps the context of the application that made it.
     */
    private static void forgetFhisDataStore() throws Exception {
        Field instance = FhisDataStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void writeFhisData(String ssid, String pass) {
        String data = "{\"regexes\": [{\"regex\": \"Free Wi-Fi terms\", \"actionId\": \"accept\"}],"
                + " \"actions\": {\"accept\": {\"type\": \"http\", \"method\": \"get\", \"responseRegex\": \"Welcome\","
                + " \"action\": \"" + portal.baseUrl() + "/fhis/accept?user=alice&pass=" + pass + "\"}}}";
        context.getDatabasePath("fhis.sqlite").getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("fhis.sqlite"), null);
        db.execSQL("CREATE TABLE fhis (ssid TEXT PRIMARY KEY, data TEXT)");
        ContentValues row = new ContentValues();
        row.put("ssid", ssid);
        row.put("data", data);
        db.insert("fhis", null, row);
        db.close();
    }

    private int login(String ssid) throws Exception {
        ArrayList<AmIOnEntry> amIOn = new ArrayList<>();
        amIOn.add(new AmIOnEntry(portal.probeUrl(), online, null));
        authenticator = new FHISAuthenticator(context);
        authenticator.setAccumulator(new Accumulator("ConnectionFlow"));
        authenticator.initialize();
        authenticator.login(new FhisLoginRequest(new FhisLoginData(ssid, "00:11:22:33:44:55"), amIOn));
        Integer code = results.poll(30, TimeUnit.SECONDS);
        assertNotNull("no FHIS result", code);
        return code;
    }

    @Test
    public void accountAcceptedThenProbeGoesThrough() throws Exception {
        writeFhisData("FreeNet", "wonderland");
        assertEquals(22000, login("FreeNet"));
        assertTrue(portal.isLoggedIn());
    }

    @Test
    public void wrongAccountReachesAuthenticationFailure() throws Exception {
        writeFhisData("FreeNet", "guess");
        assertEquals(22500, login("FreeNet"));
        assertFalse(portal.isLoggedIn());
        assertEquals(1, portal.getLoginAttempts());
    }
}
