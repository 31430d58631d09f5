package app.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.activation.ActivationType;
import app.core.database.ProfileDatabase;
import app.core.events.EventBus;
import app.core.events.EventRegistrar;
import app.core.state.ConnectionState;
import app.policy.ActivationState;
import app.policy.DirectoryManager;
import app.provision.ProvisionManager.ProvisionResult;
import app.provision.ProvisionManager.ProvisionState;
import app.provision.ProvisionManager.ProvisionStatus;

import com.sollevel.cnc.jobs.Job;
import com.sollevel.cnc.jobs.JobFactory;
import com.sollevel.cnc.response.CncResponse;
import com.sollevel.events.OMCncJobEvent;
import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMProvisionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.AppState;
import standin.ProvisioningServer;

/**
 * Activation and profile update against the provisioning stand-in, through ProvisionManager as
 * the app drives it: profile request, sign-in with the PIN, resource download, installation.
 */
@RunWith(RobolectricTestRunner.class)
public class ProvisionManagerTest {
    private static final String ENGINE = "<Engine><NetworkDirectory><Directory><DirectoryID>5</DirectoryID>"
            + "<DirectoryFileName>dir5.xml</DirectoryFileName></Directory></NetworkDirectory></Engine>";
    private static final String DIRECTORY = "<NetworkDirectory id=\"5\" version=\"3\"><WifiEntryPoint ssid=\"Open Hotspot\">"
            + "<AuthenticationMethod>GIS</AuthenticationMethod></WifiEntryPoint></NetworkDirectory>";

    private Context context;
    private ProvisioningServer server;
    private EventRegistrar registrar;
    private final List<OMProvisionEvent> completed = new CopyOnWriteArrayList<OMProvisionEvent>();

    private static String profile(String version) {
        return "<Profile id=\"acme\"><AccountID>42</AccountID><Version>" + version + "</Version>"
                + "<TargetBundle><Platform>Android</Platform></TargetBundle></Profile>";
    }

    @Before
    public void setUp() throws Exception {
        AppState.reset();
        context = RuntimeEnvironment.getApplication();
        server = new ProvisioningServer();
        server.start();
        server.putFile("Profile.zip", AppState.zip("Profile.xml", profile("1")));
        server.putFile("Directory.zip", AppState.zip("Engine.xml", ENGINE, "dir5.xml", DIRECTORY));
        server.addProfile("acme", "profile", "Profile.zip", "directory", "Directory.zip");
        server.setAccount("acme", "1234");
        AppState.setServiceUrl(context, "profile_finder_url", server.baseUrl() + "/profilefinder");
        AppState.setServiceUrl(context, "activation_login_url", server.baseUrl() + "/login");
        AppState.setServiceUrl(context, "activation_update_url", server.baseUrl() + "/update");
        AppState.setServiceUrl(context, "activation_confirmation_url", server.baseUrl() + "/confirm");
        AppState.setServiceUrl(context, "dialer_id_url", server.baseUrl() + "/dialerid");

        registrar = new EventRegistrar();
        registrar.register(new EventRegistrar.Listener() {
            @Override
            public void onProvisionCallback(OMProvisionEvent event) {
                if (event.getOperationState() == ProvisionState.PROVISION_COMPLETED) {
                    completed.add(event);
                }
            }
        });
        ProvisionManager.getInstance(context);
        // the engine reports the device online
        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.ONLINE, "wifi"));
        // online, the app fetches its client id, which activation and updates send
        assertTrue(AppState.waitFor(() -> ActivationState.getInstance(context).getValidClientId() != null, 20000));
    }

    @After
    public void tearDown() {
        registrar.unregister();
        server.stop();
    }

    private ProvisionResult awaitCompletion() throws Exception {
        assertTrue("no provisioning result", AppState.waitFor(() -> !completed.isEmpty(), 20000));
        return completed.get(0).getResult();
    }

    private ProvisionResult activate(String pin) throws Exception {
        ProvisionStatus status = ProvisionManager.getInstance(context).doProvision("acme", pin, "user@example.com", false, null, false,
                ActivationType.PIN_PROFILEID);
        assertEquals(ProvisionStatus.STATUS_PROVISION_IN_PROGRESS, status);
        return awaitCompletion();
    }

    @Test
    public void activationProvisionsTheProfileAndTheDirectory() throws Exception {
        assertEquals(ProvisionResult.SUCCESS, activate("1234"));

        DirectoryManager installed = DirectoryManager.getInstance(context);
        assertEquals("acme", installed.getProfileID());
        assertEquals("1", installed.getProfileVersion());
        assertNotNull(ProfileDatabase.getInstance(context).lookup("Open Hotspot"));
        assertEquals("5", ProfileDatabase.getInstance(context).lookup("Open Hotspot").getDirectoryId());
        assertEquals(2, ActivationState.getInstance(context).getAppActivatedState());
    }

    @Test
    public void activationWithAWrongPinIsRefused() throws Exception {
        assertEquals(ProvisionResult.INVALID_PIN, activate("9999"));

        assertNotEquals(2, ActivationState.getInstance(context).getAppActivatedState());
        assertNotEquals("acme", DirectoryManager.getInstance(context).getProfileID());
    }

    @Test
    public void profileUpdateJobInstallsTheNewProfile() throws Exception {
        assertEquals(ProvisionResult.SUCCESS, activate("1234"));
        completed.clear();
        server.putFile("Profile2.zip", AppState.zip("Profile.xml", profile("2")));
        server.setUpdate("profile", "Profile2.zip", "directory", "Directory.zip");

        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("updateUrl", server.baseUrl() + "/profileupdate");
        Job job = JobFactory.getJob(new CncResponse.CncJob() {
            public String getCommand() {
                return "profile-update";
            }

            public HashMap<String, String> getJobData() {
                return data;
            }

            public String getJobId() {
                return "job-1";
            }
        });
        EventBus.getInstance().broadcast(new OMCncJobEvent(job, OMCncJobEvent.CncJobType.job_available));

        assertEquals(ProvisionResult.SUCCESS, awaitCompletion());
        assertEquals("2", DirectoryManager.getInstance(context).getProfileVersion());
    }

    @Test
    public void profileUpdateWithNothingNewReportsUpToDate() throws Exception {
        assertEquals(ProvisionResult.SUCCESS, activate("1234"));
        completed.clear();
        server.setUpdate();

        final HashMap<String, String> data = new HashMap<String, String>();
        data.put("updateUrl", server.baseUrl() + "/profileupdate");
        Job job = JobFactory.getJob(new CncResponse.CncJob() {
            public String getCommand() {
                return "directory-update";
            }

            public HashMap<String, String> getJobData() {
                return data;
            }

            public String getJobId() {
                return "job-2";
            }
        });
        EventBus.getInstance().broadcast(new OMCncJobEvent(job, OMCncJobEvent.CncJobType.job_available));

        // the activation's own completion may still arrive after the clear
        assertTrue("not up to date", AppState.waitFor(() -> completed.stream()
                .anyMatch(event -> event.getResult() == ProvisionResult.PROFILE_UP_TO_DATE), 20000));
        assertEquals("1", DirectoryManager.getInstance(context).getProfileVersion());
    }
}
