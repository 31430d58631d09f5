/*
 * Stand-in for the OpenVPN engine's service (de.blinkt.openvpn.core.OpenVPNService). Started
 * with the UUID of a profile in ProfileManager, it goes through the states CONNECTING and
 * CONNECTED (no tunnel is built); a profile without a remote host ends in NOPROCESS. stopVPN
 * ends in DISCONNECTED. Every state goes to the VpnStatus state listeners and, as a local
 * broadcast ACTION_VPN_STATUS with the extras "status" (the level) and "detailstatus" (the
 * state), to the app. Bound, it hands out itself through LocalBinder.
 */
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import de.blinkt.openvpn.VpnProfile;

public class OpenVPNService extends Service implements VpnStatus.StateListener {
    public static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    public static final String ACTION_VPN_STATUS = "de.blinkt.openvpn.VPN_STATUS";

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VpnProfile profile;

    @Override
    public void onCreate() {
        super.onCreate();
        VpnStatus.addStateListener(this);
    }

    @Override
    public void onDestroy() {
        VpnStatus.removeStateListener(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String uuid = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID);
        profile = uuid == null ? null : ProfileManager.get(this, uuid);
        if (profile == null || profile.getRemoteHost() == null) {
            VpnStatus.logError("no usable profile: " + uuid);
            VpnStatus.updateStateString("NOPROCESS", "", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
            stopSelf();
            return START_NOT_STICKY;
        }
        VpnStatus.updateStateString("CONNECTING", profile.getRemoteHost(),
                VpnStatus.ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (profile != null) {
                    VpnStatus.updateStateString("CONNECTED", profile.getRemoteHost(),
                            VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
                }
            }
        });
        return START_NOT_STICKY;
    }

    public void stopVPN() {
        profile = null;
        VpnStatus.updateStateString("DISCONNECTED", "", VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
        stopSelf();
    }

    @Override
    public void updateState(String state, String logMessage, VpnStatus.ConnectionStatus level) {
        Intent intent = new Intent(ACTION_VPN_STATUS);
        intent.putExtra("status", level.toString());
        intent.putExtra("detailstatus", state);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
