/*
 * Wraps the wifi network that a false-positive response refers to; the network is set once and
 * only read afterwards.
 */
package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

public class OMThemisFalsePositiveResponseEvent extends OMEvent {

	private final WifiNetwork network;
	
	public OMThemisFalsePositiveResponseEvent(WifiNetwork network) {
		this.network = network;
	}
	
	public WifiNetwork getNetwork() {
		return this.network;
	}
}
