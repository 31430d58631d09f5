package com.sollevel.events;

import app.wifi.manager.WifiNetwork;

import java.util.List;

/**
 * This event reports the visible list of wifi networks
 */
public class OMVisibleWifiNetworksEvent extends OMConnectionAnalyticsBaseEvent {
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<WifiNetwork> getListOfNetworks() {
		return listOfNetworks;
	}

	private List<WifiNetwork> listOfNetworks;
}
