package app.policy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import app.core.events.EventBus;
import app.device.Logger2;
import app.permission.LocationPermissionChecker;
import app.wifi.core.DeviceCheckFactory;
import app.wifi.core.WifiOperationException;

import com.sollevel.events.OMClientIDReceivedEvent;

/**
 * What the SDK keeps between runs: the version its data was last migrated to and the session
 * limit's timeout instant, in the "sdk_store" SharedPreferences. The activation state and the
 * client id are ActivationState's; they are read from there. A process-wide singleton. It is the
 * listener of the dialer (client) id retrieval: it stores the id it receives and tells the parts
 * that wait for it.
 */
public class SdkStore implements DialerIdRetriever.DialerIdListener
{
    private static SdkStore instance;

    private final Context context;
    private final SharedPreferences preferences;
    private DialerState dialerState = DialerState.INIT;

    /**
     * The steps of fetching the dialer (client) id.
     */
    public enum DialerState
    {
        INIT,
        RETRIEVING_CLIENT_ID
    }

    private SdkStore(Context context)
    {
        this.context = (context.getApplicationContext() != null) ? context.getApplicationContext() : context;
        preferences = this.context.getSharedPreferences("sdk_store", Context.MODE_PRIVATE);
    }

    public static synchronized SdkStore getInstance(Context context)
    {
        if (instance == null)
            instance = new SdkStore(context);
        return instance;
    }

    /**
     * The version the SDK's data was last migrated to; 0 before the first migration.
     */
    public int getSDKBaseVersion()
    {
        return preferences.getInt("sdk_base_version", 0);
    }

    public void setSDKBaseVersion(int version)
    {
        preferences.edit().putInt("sdk_base_version", version).commit();
    }

    public int getAppActivatedState()
    {
        return ActivationState.getInstance(context).getAppActivatedState();
    }

    public String getValidClientId()
    {
        return ActivationState.getInstance(context).getValidClientId();
    }

    @Override
    public synchronized DialerState getState()
    {
        return dialerState;
    }

    @Override
    public synchronized void setState(DialerState state)
    {
        dialerState = state;
    }

    /**
     * Stores the client id that the dialer id server gave, then tells the receivers of
     * "com.fendaTro.OpenMobile.ClientIDReceived" (local broadcast) and the bus.
     */
    @Override
    public void handleReceivedDialerId(String clientId)
    {
        ActivationState.setClientID(context, clientId);
        setState(DialerState.INIT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.fendaTro.OpenMobile.ClientIDReceived"));
        EventBus.getInstance().broadcast(new OMClientIDReceivedEvent(clientId));
    }

    /**
     * The SystemClock.elapsedRealtime() instant at which the current session ends; 0 when none
     * was stored.
     */
    public long getSessionLimitTimeout()
    {
        return preferences.getLong("session_limit_timeout", 0);
    }

    public void setSessionLimitTimeout(long timeoutAt)
    {
        preferences.edit().putLong("session_limit_timeout", timeoutAt).commit();
    }

    /**
     * Whether the app holds a location permission, which the Wi-Fi scan needs.
     */
    public boolean hasLocationPermission()
    {
        return LocationPermissionChecker.getInstance(context).hasLocationPermission();
    }

    /**
     * Stops telling the screen that registered for them about the permissions the engine asks for.
     */
    public void removeRequestCallback()
    {
        try
        {
            DeviceCheckFactory.setPermissionCallback(null);
        }
        catch (WifiOperationException e)
        {
            Logger2.e("SMC.SdkStore", e.getMessage());
        }
    }
}
