package com.sollevel.auth.fhis.data;

/**
 * The network an FHIS login is for.
 */
public class FhisLoginData {

	private final String ssid;
	private final String bssid;

	public FhisLoginData(String ssid, String bssid) {
		this.ssid = ssid;
		this.bssid = bssid;
	}

	public String getSsid() {
		return ssid;
	}

	public String getBssid() {
		return bssid;
	}
}
