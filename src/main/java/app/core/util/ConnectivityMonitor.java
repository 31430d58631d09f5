package app.core.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.core.events.EventBus;
import app.core.events.EventBus2;
import app.core.events.NetworkChangeEvent;
import app.core.state.ConnectionState;
import app.device.Logger2;

import com.sollevel.events.OMConnectivityEvent;
import com.sollevel.events.OMConnectivityEvent.ConnectivitySource;

/**
 * Follows the device's connectivity as the OS reports it once start has been called, and
 * broadcasts it as an OMConnectivityEvent of source OS: once at the start and whenever it changes
 * (a change is also dispatched on EventBus2 as a NetworkChangeEvent).
 * A connected active network is ONLINE, except a Wi-Fi network that the OS has not validated
 * (no internet through it, e.g. a captive portal before its login), which is CONNECTED. Without
 * an active network it is DISCONNECTED, with the type last reported.
 */
public class ConnectivityMonitor extends ConnectivityManager.NetworkCallback implements Runnable {

    private static final String TAG = "OM.ConnectivityMonitor";

    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConnectionState state;
    private String networkType;

    private ConnectivityMonitor(ConnectivityManager connectivityManager) {
        this.connectivityManager = connectivityManager;
    }

    /**
     * Registers a monitor and broadcasts the current connectivity; called once, on the main thread.
     */
    public static void start(Context context) {
        Context appContext = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return;
        }
        ConnectivityMonitor monitor = new ConnectivityMonitor(cm);
        cm.registerNetworkCallback(new NetworkRequest.Builder().build(), monitor);
        monitor.run();
    }

    @Override
    public void onAvailable(Network network) {
        handler.post(this);
    }

    @Override
    public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        handler.post(this);
    }

    @Override
    public void onLost(Network network) {
        handler.post(this);
    }

    /**
     * Reads the connectivity (on the main thread: the callbacks come on the system's) and
     * broadcasts it when it changed.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void run() {
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        ConnectionState newState = ConnectionState.ONLINE;
        String newType = networkType;
        if (info == null || !info.isConnected()) {
            newState = ConnectionState.DISCONNECTED;
        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            newType = "wifi";
            if (!isValidated()) {
                newState = ConnectionState.CONNECTED;
            }
        } else {
            newType = (info.getType() == ConnectivityManager.TYPE_MOBILE) ? "mobile" : info.getTypeName();
        }
        if (newState != state || !TextUtils.equals(newType, networkType)) {
            boolean changed = state != null;
            state = newState;
            networkType = newType;
            Logger2.i(TAG, "connectivity ", state, " ", networkType);
            EventBus.getInstance().broadcast(new OMConnectivityEvent(state, networkType, ConnectivitySource.OS));
            if (changed) {
                EventBus2.getInstance().dispatchEvent(new NetworkChangeEvent(), 4);
            }
        }
    }

    /**
     * Whether the OS validated the active network. It reports no validation before M.
     */
    private boolean isValidated() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
