package core.client.connection;

import android.content.Context;

import app.core.events.EventBus;
import app.core.model.ConnectionStatus;
import app.core.model.NetworkType;
import app.core.subscriber.EventSubscriber;

import com.sollevel.events.OMConnectionResultEvent;

/**
 * Keeps when the current Wi-Fi connection was made, from the engine's connection results. It
 * follows them from its first getInstance on, which the app's start makes.
 */
public class ConnectionStats {

    private static ConnectionStats instance;

    private volatile long wifiConnectedTime;

    private ConnectionStats() {
        EventBus.getInstance().subscribe(OMConnectionResultEvent.class, new ResultListener());
    }

    public static synchronized ConnectionStats getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionStats();
        }
        return instance;
    }

    /**
     * The wall-clock time in ms the Wi-Fi network got connected; 0 before any.
     */
    public long getWifiConnectedTime() {
        return wifiConnectedTime;
    }

    private class ResultListener extends EventSubscriber<OMConnectionResultEvent> {
        @Override
        public void onEvent(OMConnectionResultEvent event) {
            if (event.getStatus() == ConnectionStatus.CONNECTED && event.getNetworkType() == NetworkType.WIFI) {
                wifiConnectedTime = System.currentTimeMillis();
            }
        }
    }
}
