package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.policy.ActivationState;
import app.policy.ProfileFolder;

import com.fendaTro.OpenMobile.FreshApp;

import de.telekom.gca.R;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import standin.AppState;
import standin.CncServer;
import standin.EntitlementServer;

/**
 * The subscription screen of an activated device: it lists the user's valid subscriptions, and
 * its refresh asks the CNC server for an entitlement update, which it tells the user about.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SubscriptionActivityTest.ActivatedApp.class)
public class SubscriptionActivityTest {
    static final CncServer cnc = new CncServer();
    static final EntitlementServer entitlements = new EntitlementServer();

    /**
     * App on a device that was activated and launched before, whose profile names the CNC stand-in.
     */
    public static class ActivatedApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                // the settings are this device's, not those an earlier test's app left
                forget();
                cnc.start();
                entitlements.start();
                ProfileFolder.write(this, "Profile", "Profile.xml",
                        "<Profile id=\"acme\"><AccountID>42</AccountID><Version>1</Version></Profile>");
                ProfileFolder.write(this, "Profile", "ServerConfig.xml", "<ServerConfig><CncHelloURL>"
                        + cnc.helloUrl() + "</CncHelloURL><CncAckURL>" + cnc.ackUrl() + "</CncAckURL></ServerConfig>");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            ActivationState.getInstance(this).setActivatedState(2);
            ActivationState.getInstance(this).setFirstLaunchDone();
            super.onCreate();
        }
    }

    @AfterClass
    public static void stop() {
        cnc.stop();
        entitlements.stop();
    }

    private static String date(long time) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).format(new Date(time));
    }

    private static String dialogMessage(SubscriptionActivity screen) {
        DialogFragment shown = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("OM.DialogHelper");
        return shown == null ? null : shown.getArguments().getString("message");
    }

    @Test
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public void refreshShowsTheUpdatedSubscriptions() throws Exception {
        SubscriptionActivity screen = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        TextView none = screen.findViewById(R.id.entitlement_notAvailable);
        RecyclerView list = screen.findViewById(R.id.entitlement_recyclerView);
        assertEquals(View.VISIBLE, none.getVisibility());
        assertEquals(screen.getString(R.string.moreinfo_no_entitlements), none.getText().toString());
        assertEquals(View.GONE, list.getVisibility());

        // nothing new on the server
        screen.findViewById(R.id.btn_entitlement_refresh).performClick();
        assertTrue("no answer", AppState.waitFor(
                () -> screen.getString(R.string.no_updates_available).equals(dialogMessage(screen)), 20000));

        // the server hands out an entitlement update: one subscription valid now, one expired
        long day = 24 * 3600 * 1000L;
        long now = System.currentTimeMillis();
        entitlements.setApiKey("x-api-key", "secret");
        entitlements.addEntitlement("e1", "Hotspots", 0x2L, date(now - day), date(now + day));
        entitlements.addEntitlement("e2", "Flights", 0x100L, date(now - 3 * day), date(now - day));
        Map<String, String> data = new HashMap<String, String>();
        data.put("subscriptionsUrl", entitlements.baseUrl() + "/v{version}/subscriptions");
        data.put("apiKeyName", "x-api-key");
        data.put("apiKeyValue", "secret");
        cnc.queueJob("job-1", "entitlement-update", data);

        screen.findViewById(R.id.btn_entitlement_refresh).performClick();
        assertTrue("not updated", AppState.waitFor(
                () -> screen.getString(R.string.entitlement_updated).equals(dialogMessage(screen)), 20000));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, none.getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        RecyclerView.Adapter rows = list.getAdapter();
        RecyclerView.ViewHolder row = rows.createViewHolder(list, 0);
        rows.bindViewHolder(row, 0);
        assertEquals("Hotspots", ((TextView) row.itemView.findViewById(R.id.entitlement_description)).getText().toString());
    }
}
