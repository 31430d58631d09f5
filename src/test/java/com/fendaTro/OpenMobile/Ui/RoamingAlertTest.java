package com.fendaTro.OpenMobile.Ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ExpandableListView;

import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.policy.ActivationState;
import app.policy.ActiveProfileManager;
import app.policy.ProfileFolder;
import app.policy.WifiDirectoryParser;
import app.provision.ProvisionManager;

import com.fendaTro.OpenMobile.FreshApp;
import com.fendaTro.OpenMobile.ShadowRootDetector;
import com.fendaTro.OpenMobile.Ui.fragments.NetworksFragment;
import com.sollevel.events.OMProvisionEvent;

import de.telekom.gca.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import standin.AppState;

/**
 * A tap on a partner network whose access method the profile's roaming policy alerts for shows
 * the partner's alert first: declined, nothing connects; accepted, the engine connects.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = RoamingAlertTest.PartnerApp.class, shadows = ShadowRootDetector.class,
        instrumentedPackages = "com.fendaTro.OpenMobile.support")
public class RoamingAlertTest {

    /** App whose profile holds the partner policy and the partner's alert. */
    public static class PartnerApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                ProfileFolder.write(this, "Profile", "PartnerCMPolicy.xml", "<CMPolicy><RoamingAlerts enabled=\"Yes\">"
                        + "<Alert authMethod=\"GIS\" title=\"PartnerRoaming\"/></RoamingAlerts></CMPolicy>");
                ProfileFolder.write(this, "Profile", "PartnerNotifications.xml", "<NotificationConfig><Notifications>"
                        + "<Notification id=\"PartnerRoaming\"><Dialog titleid=\"title\"><Label textid=\"text\"/>"
                        + "<Button type=\"Accept\" textid=\"yes\" onClickAction=\"Connect\"/>"
                        + "<Button type=\"Reject\" textid=\"no\" onClickAction=\"DoNothing\"/></Dialog></Notification>"
                        + "</Notifications></NotificationConfig>");
                ProfileFolder.write(this, "Profile", "PartnerNotificationsResources-en-US.xml", "<Resources>"
                        + "<Resource ID=\"title\"><Value>Partner network</Value></Resource>"
                        + "<Resource ID=\"text\"><Value>Roaming charges may apply.</Value></Resource>"
                        + "<Resource ID=\"yes\"><Value>Connect</Value></Resource>"
                        + "<Resource ID=\"no\"><Value>Cancel</Value></Resource></Resources>");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            super.onCreate();
        }
    }

    private static AlertDialog tapAndSeeTheAlert(ExpandableListView list) throws Exception {
        list.performItemClick(null, 1, 0);
        assertTrue("no roaming alert", AppState.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Partner network", String.valueOf(shadowOf(alert).getTitle()));
        return alert;
    }

    @Test
    public void partnerNetworkAlertsFirstAndConnectsOnlyWhenAccepted() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ActivationState.getInstance(app).setFirstLaunchDone();
        ActivationState.getInstance(app).setActivatedState(2);
        ActiveProfileManager profile = ActiveProfileManager.getInstance(app);
        profile.setAutoconnect(false);
        profile.setCredentials("", "alice", "example.net", true);
        profile.setPassword("secret");
        WifiDirectoryParser parser = new WifiDirectoryParser(ProfileDatabase.getInstance(app));
        parser.setDirectoryID("7");
        parser.readXML(new ByteArrayInputStream(("<NetworkDirectory id=\"7\" version=\"1\"><WifiEntryPoint ssid=\"PartnerNet\">"
                + "<AuthenticationMethod>GIS</AuthenticationMethod><Security>Open</Security></WifiEntryPoint></NetworkDirectory>")
                .getBytes(StandardCharsets.UTF_8)));
        EventBus.getInstance().broadcast(new OMProvisionEvent(ProvisionManager.ProvisionState.PROVISION_COMPLETED,
                ProvisionManager.ProvisionResult.SUCCESS, false, false));
        NetworksActivity activity = Robolectric.buildActivity(NetworksActivity.class).setup().get();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(
                ShadowScanResult.newInstance("PartnerNet", "00:00:00:00:00:07", "[ESS]", -50, 2437)));
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        final NetworksFragment fragment = (NetworksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frag_networks);
        assertTrue("not listed", AppState.waitFor(() -> fragment.getDisplayedNetworks().size() == 1, 10000));
        ExpandableListView list = (ExpandableListView) fragment.getView().findViewById(android.R.id.list);
        final connection.ConnectionManager engine = connection.ConnectionManager.getInstance(app);

        tapAndSeeTheAlert(list).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppState.waitFor(() -> false, 1000);
        assertNull("connected though declined", engine.getConnectingNetwork());

        tapAndSeeTheAlert(list).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("not connected though accepted", AppState.waitFor(() -> engine.getConnectingNetwork() != null, 10000));
        assertEquals("PartnerNet", engine.getConnectingNetwork().getSSID());
    }
}
