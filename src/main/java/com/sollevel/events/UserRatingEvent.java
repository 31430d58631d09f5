/*
 * Exposes a user's rating of a network, along with the network's bssid, ssid and type, through
 * getters only; it declares no setters.
 */
package com.sollevel.events;

import app.core.model.NetworkType;

public class UserRatingEvent extends OMEvent {
	
	private String bssid;
    private String ssid;
	private int rating;	
	private NetworkType networkType;
	
	public String getBssid() {
		return bssid;
	}

	public NetworkType getNetworkType() {
		return networkType;
	}
	public int getRating() {
		return rating;
	}

	public String getSsid() {
		return ssid;
	}

}
