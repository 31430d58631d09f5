package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.core.events.EventBus;
import app.core.state.ConnectionState;
import app.policy.ActivationState;

import com.fendaTro.OpenMobile.FreshApp;
import com.sollevel.events.OMConnectivityEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import standin.AppState;
import standin.ProvisioningServer;

/**
 * A device without a client id goes online: the app fetches one from the dialer id server, and
 * the session ids that the connections send from then on carry it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SessionIdReceiverTest.NewDeviceApp.class)
public class SessionIdReceiverTest {
    static final ProvisioningServer server = new ProvisioningServer();

    /**
     * App started as a new process on a device whose service settings name the stand-in's dialer
     * id server.
     */
    public static class NewDeviceApp extends FreshApp {
        @Override
        public void onCreate() {
            try {
                server.start();
                // a new process has not registered the session id receiver yet
                Field registered = SessionIdManager.class.getDeclaredField("registered");
                registered.setAccessible(true);
                registered.setBoolean(null, false);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            AppState.setServiceUrl(this, "dialer_id_url", server.baseUrl() + "/dialerid");
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void receivedClientIdGoesIntoTheSessionId() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectionManager connections = ConnectionManager.getInstance(context);

        EventBus.getInstance().broadcast(new OMConnectivityEvent(ConnectionState.ONLINE, "wifi"));

        assertTrue("no client id", AppState.waitFor(() -> ActivationState.getInstance(context).getValidClientId() != null, 20000));
        String clientId = ActivationState.getInstance(context).getValidClientId();
        assertTrue("session id not rebuilt: " + connections.getCurrentSessionId(),
                AppState.waitFor(() -> connections.getCurrentSessionId().contains(clientId), 5000));
        assertEquals("0U" + clientId + connections.getDialerCounter(), connections.getCurrentSessionId());
    }
}
