/*
 * Reports a probe status update for a connection record under a given connection mode. The network
 * type is worked out once at construction from the record itself.
 */
package com.sollevel.events;

import app.core.model.ConnectionMode;
import app.core.model.ConnectionStatus;
import app.core.model.NetworkType;
import connection.ConnectionRecord;

/**
 * This event reports updates during the ap
 * network probe
 */

public class ThemisProbeEvent extends OMEvent {

    private final ConnectionRecord network;
	private final ConnectionStatus status;
	private final ConnectionMode authMethod;
	private final NetworkType networkType;

	public ThemisProbeEvent(ConnectionStatus status, ConnectionRecord cNEnabledTHApNetwork, ConnectionMode authMethod) {
		
		this.status = status;
		this.network = cNEnabledTHApNetwork;
		this.authMethod = authMethod;
		
		// A null record gives NetworkType.Undefined instead of calling getNetworkType, so a null
		// network does not throw here.
		if (cNEnabledTHApNetwork != null) {
			this.networkType = this.network.getNetworkType();
		} else {
			this.networkType = NetworkType.Undefined;
		}
	}

	public ConnectionRecord getNetwork() {
		return this.network;
	}

	public ConnectionStatus getStatus() {
		
		return this.status;
	}
}
