package connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.core.events.EventBus;
import app.core.model.ConnectionStatus;
import app.core.subscriber.EventSubscriber;
import app.network.NetworkCollectionManager;
import app.policy.ProfileFolder;
import app.wifi.manager.WifiNetwork;

import com.sollevel.events.OMConnectionProgressEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    private Context context;
    private final List<OMConnectionProgressEvent> events = new ArrayList<>();

    private static void reset(Class<?> c) throws Exception {
        Field f = c.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        ProfileFolder.resetSingletons();
        reset(EventBus.class);
        reset(ConnectionManager.class);
        reset(NetworkCollectionManager.class);
        context = RuntimeEnvironment.getApplication();
        EventBus.getInstance().subscribe(OMConnectionProgressEvent.class, new EventSubscriber<OMConnectionProgressEvent>() {
            @Override
            public void onEvent(OMConnectionProgressEvent event) {
                synchronized (events) {
                    events.add(event);
                }
            }
        });
        NetworkCollectionManager.getInstance(context);
        ConnectionManager.getInstance(context);
    }

    /**
     * The system reports the Wi-Fi link in the given state, on the network "CorpNet".
     */
    private void linkState(NetworkInfo.DetailedState state) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(new WifiInfo.Builder()
                .setSsid("CorpNet".getBytes(StandardCharsets.UTF_8))
                .setBssid("00:11:22:33:44:55")
                .setNetworkId(1)
                .setRssi(-50)
                .build());
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.CONNECTING);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        intent.putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:55");
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the connection state machine, which runs on its own thread, to report a status.
     */
    private OMConnectionProgressEvent awaitStatus(ConnectionStatus status) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (OMConnectionProgressEvent e : events) {
                    if (e.getStatus() == status) {
                        return e;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + status + " reported; got " + statuses());
    }

    private List<ConnectionStatus> statuses() {
        List<ConnectionStatus> list = new ArrayList<>();
        synchronized (events) {
            for (OMConnectionProgressEvent e : events) {
                list.add(e.getStatus());
            }
        }
        return list;
    }

    @Test
    public void connectAndDisconnectOfTheLinkReachSubscribers() throws Exception {
        linkState(NetworkInfo.DetailedState.CONNECTING);
        linkState(NetworkInfo.DetailedState.CONNECTED);
        OMConnectionProgressEvent connected = awaitStatus(ConnectionStatus.CONNECTED);
        assertEquals("CorpNet", ((WifiNetwork) connected.getNetwork()).getSSID());
        assertTrue(ConnectionManager.getInstance(context).isWifiConnected());

        linkState(NetworkInfo.DetailedState.DISCONNECTED);
        OMConnectionProgressEvent disconnected = awaitStatus(ConnectionStatus.DISCONNECTED);
        assertEquals("CorpNet", ((WifiNetwork) disconnected.getNetwork()).getSSID());
        List<ConnectionStatus> seen = statuses();
        assertTrue(seen.toString(), seen.indexOf(ConnectionStatus.CONNECTED) < seen.indexOf(ConnectionStatus.DISCONNECTED));
    }
}
