/*
 * Runnable that settles one status lookup: when ConnectionManager reports isMdsConnected without
 * isMdsRoaming, it reports the status as found directly; otherwise it hands the DNS request to
 * ThemisExchangeManager and broadcasts a negative result event if that cannot start.
 */
package app.themis;

import com.sollevel.events.OMFindThemisStatusResultEvent;

import connection.ConnectionManager;
import app.wifi.manager.WifiNetwork;
import app.dns.DnsHandler;
import app.core.events.EventBus;

/**
 * Attempts to find the network status for the requested access point.
 */
class ThemisStatusTask implements Runnable {
	final ThemisExchangeManager exchangeManager;
	final ThemisPendingResults response;
	final DnsHandler request;
	final WifiNetwork findRequest;

	ThemisStatusTask(ThemisExchangeManager exchangeManager, ThemisPendingResults response, DnsHandler request, WifiNetwork findRequest) {
		this.exchangeManager = exchangeManager;
		this.response = response;
		this.request = request;
		this.findRequest = findRequest;
	}

	public void run() {		
		ConnectionManager cm = ConnectionManager.getInstance(this.exchangeManager.context);		

		// Passes true plus the current association state to handleStatusFound, bypassing any DNS
		// lookup.
		if ((cm.isMdsConnected()) && (!cm.isMdsRoaming())) {
			ThemisExchangeManager.handleStatusFound(this.exchangeManager, this.response, true, cm.isAssociated());
		} else {			
			if (!ThemisExchangeManager.tryFindRequest(this.exchangeManager, this.request, this.response, this.request.sender)) {
				// Sends false with the original WifiNetwork, so subscribers learn the lookup ended
				// without a status.
				EventBus.getInstance().broadcast(new OMFindThemisStatusResultEvent(this.findRequest, false));
			}
		}
	}
}
