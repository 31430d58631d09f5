/*
 * Turns VPN session start and end reports into OMVpnActionEvent objects and broadcasts each on the
 * shared EventBus instance; nothing is queued or stored here, so each call makes one broadcast.
 */
package app.wifi.core;

import android.content.Context;

import app.wifi.core.autoconnect.vpn.VpnEventReporter;
import app.wifi.core.autoconnect.vpn.VpnInfo;
import app.core.events.EventBus;

import com.sollevel.events.OMVpnActionEvent;

/**
 * A Class which proxies VPN session events to the event bus
 */
class VpnSessionReporter implements VpnEventReporter {

    private final Context context;

	VpnSessionReporter(Context context) {
        this.context = context;
    }

	
	@Override
	public void reportVPNSessionEnd(double sessionBytesTx, double sessionBytesRx, double duration) {
		EventBus eventBus = EventBus.getInstance();
		// The end event is built from byte counts and duration with a trailing true, while the
		// start event uses a separate constructor that takes the VPN info.
		OMVpnActionEvent omActionEvent = new OMVpnActionEvent(sessionBytesTx, sessionBytesRx, duration, true);		
		eventBus.broadcast(omActionEvent);

	}

	@Override
	public void reportVPNSessionStart(VpnInfo vpnInfo, boolean mIsCLInitialized, String restoreController) {
		EventBus eventBus = EventBus.getInstance();
		OMVpnActionEvent omActionEvent = new OMVpnActionEvent(vpnInfo, mIsCLInitialized, restoreController);		
		eventBus.broadcast(omActionEvent);
	}

}
